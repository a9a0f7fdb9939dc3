/*
 * Settlement query reply: the four top-level amounts are BigDecimal, while the detailed breakdown
 * stays in extData.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 医保结算订单查询应答，结算明细在 extData（JSON 串，见 QueryMedicalSettlementOrderExtData）
 */
@Data
public class QueryMedicalSettlementOrderResponse {
    /** 支付订单号 */
    private String payOrdId;
    /** 费用总额 */
    private BigDecimal feeSumamt;
    /** 现金支付 */
    private BigDecimal ownPayAmt;
    /** 个人账户支出 */
    private BigDecimal psnAcctPay;
    /** 医保基金支付 */
    private BigDecimal fundPay;
    /** 收费时间 */
    private String hiChrgTime;
    /** 交易流水号 */
    private String hiDocSn;
    /** 挂号流水号 */
    private String hiRgstSn;
    /** 撤销令牌 */
    private String revsToken;
    /**
     * A string, not a parsed date.
     */
    private String traceTime;
    /**
     * Decode this into QueryMedicalSettlementOrderExtData to read setlinfo and setldetail.
     */
    private String extData;
}
