package com.tormeria.hkdhisfront.outpatient;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class GetAdmissionReq {
    /** 就诊卡号 */
    private String cardNo;
    /** 开始日期 */
    private String bgDate;
    /** 结束日期 */
    private String edDate;
}
