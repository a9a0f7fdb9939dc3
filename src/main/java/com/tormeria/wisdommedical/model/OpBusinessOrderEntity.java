/*
 * Holds one outpatient payment order: the patient, visit, department, doctor and card data, plus
 * the status, amount, pay time, receipt and insurance pay info. outPatientId links it to its
 * detail lines, guidance and payment records.
 */
package com.tormeria.wisdommedical.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 门诊缴费业务订单 (op_business_order)
 */
@Data
public class OpBusinessOrderEntity {
    private Long id;
    /** 门诊缴费订单号 (支付的商户订单号) */
    private String outPatientId;
    private String organCode;
    private String organName;
    /**
     * A single visit id, next to admIds, which holds several ids in one string.
     */
    private String admId;
    /** 处方号, 以 | 分隔 */
    private String admIds;
    /** 开单时间 */
    private String admTime;
    /** 1 门诊, 2 急诊 */
    private Byte admType;
    private String deptCode;
    private String deptName;
    private String docCode;
    private String docName;
    private String patientId;
    private String patientOrganId;
    private String patientName;
    /**
     * Gender is an Integer code, while age is kept as free text.
     */
    private Integer patientGender;
    private String patientAge;
    private String idCard;
    private String cardId;
    private String cardNo;
    private String userId;
    private String channelCode;
    /** BusinessOrderStatusEnum */
    private Integer status;
    private BigDecimal money;
    private Date payTime;
    private String receiptId;
    /** 医保支付信息 payOrdId|payToken */
    private String payInfo;
    private String remark;
    private Date createTime;
    private Date updateTime;
}
