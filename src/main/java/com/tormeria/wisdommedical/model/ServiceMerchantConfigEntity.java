package com.tormeria.wisdommedical.model;

import lombok.Data;

/**
 * 商户业务配置 (service_merchant_config): 每个 商户号 + 业务系统号 一行
 */
@Data
public class ServiceMerchantConfigEntity {
    /**
     * There is one row per merchantSeq and bizSysSeq pair. Look applyKey up by both values
     * together.
     */
    private Long id;
    /** 商户号 (pro.mch-code) */
    private String merchantSeq;
    /** 业务系统号 (pro.biz-sys-seq*) */
    private String bizSysSeq;
    /** 商户签名密钥 */
    private String applyKey;
    private String appCode;
    private String organName;
}
