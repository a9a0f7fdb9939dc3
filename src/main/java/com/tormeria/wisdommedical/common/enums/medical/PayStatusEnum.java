/*
 * Holds the payStatus of a pay order, read together with its order type: 0 means waiting to pay or
 * refund, 1 means done.
 */
package com.tormeria.wisdommedical.common.enums.medical;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 支付订单的支付/退款状态（payStatus）
 */
@Getter
@AllArgsConstructor
public enum PayStatusEnum {
    WAIT_PAY_OR_REFUND(0, "待支付/待退款"),
    HAS_PAY_OR_REFUND(1, "已支付/已退款");

    private final Integer value;
    private final String display;
}
