/*
 * Holds the refundType values; cancelling a registration number, value 1, is the only refund type.
 */
package com.tormeria.wisdommedical.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 退款类型（refundType）
 */
@Getter
@AllArgsConstructor
public enum RefundReason {
    FEFUND_NUMBER(1, "退号");

    private final Integer value;
    private final String display;
}
