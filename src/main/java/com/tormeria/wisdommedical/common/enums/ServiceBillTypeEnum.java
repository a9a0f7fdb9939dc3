/*
 * Tells a pay bill (1) from a refund bill (2) in the billType of a service pay bill record.
 */
package com.tormeria.wisdommedical.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 账单类型（ServicePayBillEntity.billType）
 */
@Getter
@AllArgsConstructor
public enum ServiceBillTypeEnum {
    PAY_BILL(1, "支付账单"),
    REFUND_BILL(2, "退款账单");

    private final Integer value;
    private final String display;
}
