package com.tormeria.hkdhisfront.appoint;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 * Answer of the medical insurance 6202 pre-settlement.
 */
@Data
public class Response6202 {
    /** 支付订单号 */
    private String payOrdId;
    /** 支付token */
    private String payToken;
    /** 费用总额 */
    private String feeSumamt;
    /** 现金支付 */
    private String ownPayAmt;
    /** 个人账户支出 */
    private String psnAcctPay;
    /** 医保基金支付 */
    private String fundPay;
    /** 扩展数据 */
    private String extData;
}
