/*
 * Row of a medical record copy order, mapped for MyBatis-Plus by the table name annotation. It
 * covers the patient and inpatient number, the chosen package and price, and delivery by post,
 * pickup or email. It also holds courier details, review and order notes, and payment.
 */
package com.tormeria.wisdommedical.model;

import java.math.BigDecimal;
import java.util.Date;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 病案复印预约订单 (medical_appointment_info), 按 orderNumber 查询
 */
@Data
@TableName("medical_appointment_info")
public class MedicalAppointmentInfoEntity {
    /**
     * Auto-increment key: leave id null on insert and the value the database assigns is written
     * back into it.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /** 订单编号 (支付的商户订单号) */
    private String orderNumber;
    private String userId;
    private String openId;
    private String channelCode;
    /** 患者信息 */
    private String patientName;
    private String idCard;
    private String phone;
    /** 住院号 */
    private String inpatientNo;
    /** 病案套餐 */
    private String packageNo;
    private String packageName;
    /** 订单应付金额 (元) */
    private BigDecimal orderPayAmount;
    /** 领取方式: 邮寄 / 自取 / 电子 */
    private String appointmentMethod;
    /** 电子病案接收邮箱 */
    private String email;
    /** 收件人 */
    private String addressee;
    private String addresseePhone;
    private String address;
    /** 快递公司与单号 */
    private String express;
    private String expressNumber;
    /** 订单状态, MedicalAppointmentStatusEnum 的值 */
    private String orderStatus;
    /** 审核备注 */
    private String reviewRemarks;
    /** 给患者的备注 */
    private String remarks;
    /** 订单备注 */
    private String orderRemarks;
    /** 支付中心交易号 */
    private String transactionId;
    private Date payTime;
    private Date createTime;
    private Date updateTime;
}
