package com.tormeria.hkdhisfront.inhosp;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class GetOrdItemsReq {
    /** 住院号 */
    private String inHospNo;
    /** 开始时间 */
    private String startDate;
    /** 结束时间 */
    private String endDate;
}
