/*
 * Pre-settlement reply whose amounts are BigDecimal.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 医保预结算（支付下单）应答
 */
@Data
public class CreatePayMedicalOrderResponse {
    /** 支付订单号 */
    private String payOrdId;
    /** 订单状态 */
    private String ordStas;
    /** 费用总额 */
    private BigDecimal feeSumamt;
    /** 现金支付 */
    private BigDecimal ownPayAmt;
    /** 个人账户支出 */
    private BigDecimal psnAcctPay;
    /** 医保基金支付 */
    private BigDecimal fundPay;
    /**
     * Kept as a plain string; it is not parsed into a type here.
     */
    private String extData;
}
