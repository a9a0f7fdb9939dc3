package com.tormeria.hkdhisfront.inhosp;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class DepositRecordsItem {
    /** 充值金额 */
    private String rechargeMoney;
    /** 充值时间 yyyy-MM-dd HH:mm:ss */
    private String rechargeTime;
    /** 支付方式 */
    private String payChannel;
    /** 收据号 */
    private String receiptId;
}
