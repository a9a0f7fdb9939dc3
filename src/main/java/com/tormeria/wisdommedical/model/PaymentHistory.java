/*
 * Records one health-insurance payment or refund, with the amount split into total, cash,
 * pooled-fund and personal-account parts. The field names are all lower-case, unlike the
 * camel-case names in the other entities.
 */
package com.tormeria.wisdommedical.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 医保支付历史 (payment_history)
 */
@Data
public class PaymentHistory {
    private Long id;
    private String appcode;
    private String organcode;
    private String outtradeno;
    private String tradeno;
    private String cancelbillnol;
    private String cancelserialno;
    private Byte type;
    private Byte paystatus;
    private Byte status;
    private String username;
    private String idno;
    private String payordid;
    /** 总金额 */
    private BigDecimal totlrefdamt;
    /** 现金 */
    private BigDecimal cashrefdamt;
    /** 统筹 */
    private BigDecimal fundrefdamt;
    /** 个人账户 */
    private BigDecimal psnacctrefdamt;
    private Date createTime;
}
