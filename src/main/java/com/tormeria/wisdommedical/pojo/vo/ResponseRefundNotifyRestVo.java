package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 支付平台退款结果通知。
 * 按字段名取非空字段验签（SignUtil.getKeyAndValue），sign 不参与签名。
 */
@Data
public class ResponseRefundNotifyRestVo {

    /** 商户号 */
    private String mchId;

    /** 业务订单号 */
    private String outTradeNo;

    /** 渠道交易号 */
    private String dealTradeNo;

    /** 业务退款单号 */
    private String outRefundNo;

    /** 支付平台退款单号 */
    private String refundNo;

    /** 支付渠道 */
    private String payChannel;

    /** 订单总金额 */
    private BigDecimal totalAmount;

    /** 退款金额 */
    private BigDecimal refundMoney;

    /** 退款时间 */
    private Date refundTime;

    /** 退款状态码 */
    private String errCode;

    /** 签名 */
    private String sign;
}
