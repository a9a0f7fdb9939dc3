/*
 * Holds the refundStatus value of a registration pay order; 1, refunded and confirmed, is the only
 * state.
 */
package com.tormeria.wisdommedical.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 挂号支付订单退款状态（refundStatus）
 */
@Getter
@AllArgsConstructor
public enum RefundStatusEnum {
    REFUND_AND_CONFIRMATION(1, "已退款并确认");

    private final Integer value;
    private final String display;
}
