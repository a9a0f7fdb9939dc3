/*
 * Row of a registration payment order. It holds who paid, the merchant and payment sequence
 * numbers, the amount and status, and refund details for when the fee is returned.
 */
package com.tormeria.wisdommedical.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 挂号支付订单 (appointment_payorder)
 */
@Data
public class AppointmentPayorderEntity {
    private Long id;
    private String sysAppointmentId;
    private String userId;
    private String patientId;
    private String hospitalCode;
    private String channelCode;
    private String bizSysSeq;
    private String bizDealSeq;
    private String dealSeq;
    private String merchantId;
    private String payBillNo;
    private String paymentSeq;
    private Date paymentTime;
    /**
     * Stored as BigDecimal, so amounts carry no floating-point error.
     */
    private BigDecimal dealMoney;
    private Byte orderStatus;
    /** his 返回的挂号信息 (JSON) */
    private String businessByToDay;
    /**
     * Holds a RefundStatusEnum value.
     */
    private Byte refundStatus;
    /**
     * Holds a RefundReason value, e.g. 1 for a cancelled registration number.
     */
    private Byte refundType;
    /** 退款渠道, RefundChannelCodeEnum */
    private Byte refundChannelCode;
    private String refundBillNo;
    private BigDecimal refundMoney;
    private Date refundTime;
    private String refundRemrak;
    private String remark;
}
