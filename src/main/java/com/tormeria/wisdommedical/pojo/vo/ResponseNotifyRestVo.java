package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 支付平台支付结果通知。
 * 按字段名取非空字段验签（SignUtil.getKeyAndValue），sign 不参与签名。
 */
@Data
public class ResponseNotifyRestVo {

    /** 商户号 */
    private String mchId;

    /** 业务订单号 */
    private String outTradeNo;

    /** 支付平台交易号 */
    private String tradeNo;

    /** 渠道交易号 */
    private String dealTradeNo;

    /** 支付渠道 */
    private String payChannel;

    /** 支付金额 */
    private BigDecimal totalAmount;

    /** 支付时间 */
    private Date payTime;

    /** 交易状态码 */
    private String errCode;

    /** 附加数据（JSON，含交货申请的 payList、tranNo） */
    private String attach;

    /** 签名 */
    private String sign;
}
