/*
 * Payment or refund order for an inpatient deposit detail, linked to it by inpatientDepositId.
 */
package com.tormeria.wisdommedical.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 住院预交金支付订单 (inpatient_payorder)
 */
@Data
public class InpatientPayorderEntity {
    private Long id;
    /** inpatient_deposit_detail.id */
    private Long inpatientDepositId;
    /**
     * Holds an OrderTypeEnum value: 1 for payment, 2 for refund.
     */
    private Byte orderType;
    private BigDecimal dealMoney;
    private String bizSysSeq;
    private String merchantSeq;
    private String merchantId;
    private String userId;
    /**
     * Holds a PayStatusEnum value: 0 waiting, 1 done, read together with orderType.
     */
    private Byte payStatus;
    private String payBillNo;
    private String bankTradeNo;
    private String dealSeq;
    private String paymentSeq;
    private Date paymentTime;
    /** 退款渠道, RefundChannelCodeEnum */
    private Integer refundType;
    private String remark;
    private Date createTime;
    private Date updateTime;
}
