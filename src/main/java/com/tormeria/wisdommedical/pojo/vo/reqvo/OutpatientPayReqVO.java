package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 门诊缴费支付参数
 */
@Data
public class OutpatientPayReqVO {

    /** 商户号 */
    private String mchCode;

    /** 业务订单号（outPatientId） */
    private String outTradeNo;

    /** 支付渠道 */
    private String payChannel;

    /** 支付方式 */
    private String payType;

    /** 商品描述 */
    private String productInfo;

    /** 业务编码 */
    private String serviceCode;

    /** 实付金额 */
    private BigDecimal actuallyAmount;

    /** 订单金额 */
    private BigDecimal totalAmount;

    /** 用户标识（openId） */
    private String userSign;

    /** 随机串 */
    private String nonceStr;

    /** 支付结果通知地址 */
    private String payNotifyUrl;

    /** 支付平台交易号 */
    private String tradeNo;
}
