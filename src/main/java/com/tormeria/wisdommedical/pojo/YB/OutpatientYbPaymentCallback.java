/*
 * Binds the insurance payment notification by its snake_case parameter names.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

/**
 * 门诊医保支付回调通知，字段名即通知参数名，除 sign 外都参与验签
 */
@Data
public class OutpatientYbPaymentCallback {
    private String app_id;
    /** 商户订单号（门诊订单号） */
    private String out_trade_no;
    /** 支付平台交易号 */
    private String trade_no;
    private String trade_status;
    private String total_amount;
    /**
     * Checked against the other fields, never part of them.
     */
    private String sign;
}
