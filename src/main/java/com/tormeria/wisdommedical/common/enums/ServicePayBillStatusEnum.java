/*
 * Marks a service pay bill as paid (1) or refunded (2) in its status column.
 */
package com.tormeria.wisdommedical.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 账单状态（ServicePayBillEntity.status）
 */
@Getter
@AllArgsConstructor
public enum ServicePayBillStatusEnum {
    PAID(1, "已支付"),
    REFUNDED(2, "已退款");

    private final Integer value;
    private final String display;
}
