package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 门诊缴费向支付平台发起退款的请求（按字段名签名，sign 不参与签名）
 */
@Data
public class RefundOrderVoReq {

    /** 支付渠道 */
    private String payChannel;

    /** 商户号 */
    private String mchCode;

    /** 业务订单号 */
    private String outTradeNo;

    /** 渠道交易号 */
    private String dealTradeNo;

    /** 订单总金额 */
    private BigDecimal totalAmount;

    /** 退款金额 */
    private BigDecimal refundAmount;

    /** 随机串 */
    private String nonceStr;

    /** 应用编码（商户配置的 merchantSeq） */
    private String applyCode;

    /** 退款结果通知地址 */
    private String refundNotifyUrl;

    /** 签名 */
    private String sign;
}
