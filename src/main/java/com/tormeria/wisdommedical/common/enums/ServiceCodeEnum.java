/*
 * Gives the business codes for outpatient payment and inpatient deposit. They are used as
 * bizSysSeq on pay orders and as serviceCode when placing an order.
 */
package com.tormeria.wisdommedical.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 业务编码（支付订单的 bizSysSeq，下单的 serviceCode）
 */
@Getter
@AllArgsConstructor
public enum ServiceCodeEnum {
    OUTPATIENT("ZHJYJF", "门诊缴费"),
    DEPOSITPAY("ZHJYZY", "住院预交金");

    private final String value;
    private final String display;
}
