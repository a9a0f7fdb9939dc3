/*
 * Records one payment or refund bill. billType tells which kind it is; the trade fields and the
 * refund fields hold the matching numbers, times and amounts.
 */
package com.tormeria.wisdommedical.model;

import java.util.Date;

import lombok.Data;

/**
 * 支付/退款账单 (service_pay_bill)
 */
@Data
public class ServicePayBillEntity {
    private Long id;
    /** ServiceBillTypeEnum */
    private Integer billType;
    /** ServicePayBillStatusEnum */
    private Integer status;
    private String appCode;
    private String organId;
    private String serviceCode;
    private String workServiceCode;
    private String applyCode;
    private String payChannel;
    private String tradeNo;
    private String outTradeNo;
    private Date tradeTime;
    private String tradeStatus;
    private String dealTradeNo;
    /**
     * Amounts here are Double, unlike the BigDecimal amounts of the order entities.
     */
    private Double orderAmount;
    private Double dealAmount;
    private String refundNo;
    private String outRefundNo;
    private Date refundTime;
    private Double refundAmount;
    private Date createTime;
}
