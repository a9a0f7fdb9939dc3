package com.tormeria.hkdhisfront.inhosp;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class DepositReq {
    /** 住院号 */
    private String inHospNo;
    /** 金额 */
    private String amount;
    /** 交易流水号 */
    private String flowNo;
    /** 支付渠道 */
    private String payChannel;
    /** 支付平台交易号 */
    private String tradeNo;
}
