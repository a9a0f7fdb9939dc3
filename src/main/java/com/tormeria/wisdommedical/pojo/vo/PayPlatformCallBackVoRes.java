package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * 支付平台对账：某收款终端某日的一笔挂号支付记录（字段名同 appointment_record 的列）
 */
@Data
public class PayPlatformCallBackVoRes {

    /** 系统挂号单号（业务订单号） */
    private String sysAppointmentId;

    /** 支付交易号 */
    private String payTransationId;

    /** 支付金额 */
    private String payAmount;

    /** 支付时间 */
    private String payAccdate;

    /** 支付渠道 */
    private String payChannel;

    /** 患者姓名 */
    private String patientName;

    /** 就诊卡号 */
    private String patientCardNo;
}
