/*
 * Row of one registration. It covers hospital, department, doctor and schedule, the visit date,
 * time and place, the patient, and payment and refund details. appointStatus tracks where the
 * registration is in its lifecycle.
 */
package com.tormeria.wisdommedical.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 挂号记录 (appointment_record)
 */
@Data
public class AppointmentRecordEntity {
    private Long id;
    /** 系统预约单号 (支付的商户订单号) */
    private String sysAppointmentId;
    /** his 预约/挂号编号 */
    private String appointmentId;
    /** 就诊序号 */
    private String appointmentNo;
    /** his 挂号收据号 */
    private String receptId;
    private String hospitalCode;
    private String hospitalName;
    private String deptCode;
    private String deptName;
    private String docCode;
    private String docName;
    private String scheduleHisId;
    private String scheduleLevelName;
    /** 就诊日期 yyyy-MM-dd */
    private String admDate;
    /** 就诊时段 HH:mm-HH:mm */
    private String admTimeRange;
    private String admAddress;
    private String userId;
    private String patientId;
    private String patientName;
    private String patientCardNo;
    private String patientIdCard;
    /**
     * Holds a ChannelEnum code: android, ios or applets.
     */
    private String channelCode;
    /** 挂号状态, AppointmentStatusEnum */
    private Integer appointStatus;
    /** 挂号费 (元) */
    private String payAmount;
    private String payChannel;
    private String payChannelCode;
    private String payTransationId;
    /** 支付时间 yyyy-MM-dd HH:mm:ss */
    private String payAccdate;
    private String returnTransationId;
    /**
     * The refund amount is a BigDecimal while payAmount is text, so comparing them needs a
     * conversion, e.g. "12.00" to 12.00.
     */
    private BigDecimal returnAmount;
    private String returnPostId;
    /** 退款时间 yyyy-MM-dd HH:mm:ss */
    private String returnAccdate;
    private String remark;
    /**
     * Row creation time, kept as a Date unlike the text times above.
     */
    private Date createtime;
}
