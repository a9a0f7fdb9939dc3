package com.tormeria.hkdhisfront.inhosp;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class GetIPDepositRecordsReq {
    /** 住院号 */
    private String inHospNo;
    /** 开始日期 */
    private String startDate;
    /** 结束日期 */
    private String endDate;
}
