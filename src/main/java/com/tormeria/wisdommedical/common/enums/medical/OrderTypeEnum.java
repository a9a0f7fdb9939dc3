/*
 * Tells payment orders (1) from refund orders (2) in the orderType of a pay order.
 */
package com.tormeria.wisdommedical.common.enums.medical;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 支付订单类型（orderType）
 */
@Getter
@AllArgsConstructor
public enum OrderTypeEnum {
    PAYMENT_ORDER(1, "缴费订单"),
    REFUND_ORDER(2, "退款订单");

    private final Integer value;
    private final String display;
}
