/*
 * Records one payment or refund against an outpatient order. orderType tells which kind it is,
 * payStatus holds its state, and the seq and bill-number fields hold the transaction identifiers.
 */
package com.tormeria.wisdommedical.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 门诊缴费支付/退款订单 (op_recharge_payment_order)
 */
@Data
public class OpRechargePaymentOrderEntity {
    private Long id;
    private String outPatientId;
    /** OrderTypeEnum: 缴费订单 / 退款订单 */
    private Byte orderType;
    /**
     * The amount is BigDecimal, so sums stay exact.
     */
    private BigDecimal dealMoney;
    private String dealSeq;
    private String bizSysSeq;
    private String merchantSeq;
    private String merchantId;
    private String paymentSeq;
    private String userId;
    /** PayStatusEnum */
    private Byte payStatus;
    private String payBillNo;
    private String bankTradeNo;
    private Date paymentTime;
    private String remark;
    private Date createTime;
    private Date updateTime;
}
