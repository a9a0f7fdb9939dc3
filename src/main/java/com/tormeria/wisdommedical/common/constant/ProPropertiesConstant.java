/*
 * Binds every setting under the pro prefix of the application configuration into one Spring bean.
 * Lombok generates the getters and setters that binding and callers rely on. GateWayConfig reads
 * the HIS gateway address from this bean at startup.
 */
package com.tormeria.wisdommedical.common.constant;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 项目配置（application.yml 的 pro 节点）
 */
@Data
@Component
@ConfigurationProperties(prefix = "pro")
public class ProPropertiesConstant {

    /** 机构编码 */
    private String organCode;

    /** 应用编码 */
    private String appCode;

    /** 商户编码 */
    private String mchCode;

    /** 业务系统流水：当日挂号 */
    private String bizSysSeq;

    /** 业务系统流水：挂号 */
    private String bizSysSeqGH;

    /** 业务系统流水：门诊缴费 */
    private String bizSysSeqJF;

    /** 业务系统流水：住院预交金 */
    private String bizSysSeqZY;

    /**
     * Notify address for outpatient payments.
     */
    private String outpatientPayNotifyUrl;

    /**
     * Notify address for in-hospital payments.
     */
    private String inHospitalPayNotifyUrl;

    /**
     * Notify address for medical record payments.
     */
    private String medicalRecordPayNotifyUrl;

    /**
     * Notify address for outpatient refunds.
     */
    private String outpatientRefundNotifyUrl;

    /**
     * Notify address for refunds.
     */
    private String refundNotifyUrl;

    /** 退款平台地址 */
    private String refundUrl;

    /** 支付宝医疗消息推送地址 */
    private String smartMdicalNewsPushUrl;

    /** 推送中心地址 */
    private String pushCenterUrl;

    /** 用户中心地址 */
    private String userCenterUrl;

    /** 就诊卡中心地址 */
    private String cardCenterUrl;

    /** 医保平台地址 */
    private String medicalInsuranceUrl;

    /** his 网关地址 */
    private String hisGatewayUrl;
}
