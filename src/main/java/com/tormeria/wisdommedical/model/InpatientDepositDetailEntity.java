/*
 * Row of one inpatient deposit top-up. It records the admission and patient, the amount paid, HIS
 * balances at that time, trade and receipt numbers, and status.
 */
package com.tormeria.wisdommedical.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 住院预交金充值明细 (inpatient_deposit_detail)
 */
@Data
public class InpatientDepositDetailEntity {
    private Long id;
    /** 充值订单号 (支付的商户订单号) */
    private String orderSeq;
    private String organCode;
    private String organName;
    /** 住院号 */
    private String admissionNo;
    private Date inpatientDate;
    private String deptName;
    private String patientId;
    private String patientOrganId;
    private String patientName;
    private String cardId;
    private String cardNo;
    private String userId;
    private String channel;
    /** 充值金额 */
    private BigDecimal money;
    /** 住院已产生费用 */
    private BigDecimal inHospitalProduceMoney;
    /** 预交金总额 */
    private BigDecimal preMoneyTotalMoney;
    /** 预交金余额 */
    private BigDecimal preMoneyBalance;
    /** 支付中心交易号 */
    private String tradeNo;
    /** his 收据号 */
    private String receiptId;
    /**
     * Uses the numbers of BusinessOrderStatusEnum for 0 to 2 and of
     * InpatientDepositDetailStatusEnum for 3.
     */
    private Byte status;
    private String remark;
    private Date createTime;
    private Date updateTime;
}
