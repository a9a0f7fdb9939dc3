package com.tormeria.hkdhisfront.outpatient;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class PayItemReq {
    /** 就诊卡号 */
    private String cardNo;
    /** 门诊流水号 */
    private String admId;
}
