/*
 * Defines order states 0 to 4: unpaid, paid, paid awaiting confirmation, refunded, and refund
 * started. Several tables share these numbers.
 */
package com.tormeria.wisdommedical.common.enums.medical;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 业务订单状态（门诊业务订单 status，住院预交金明细 status / 支付订单 payStatus 也用）
 */
@Getter
@AllArgsConstructor
public enum BusinessOrderStatusEnum {
    NOT_PAY(0, "待支付"),
    PAID(1, "已支付"),
    WAIT_CONFIRM(2, "已支付待确认"),
    REFUND(3, "已退款"),
    ADMIN_LAUNCH_REFUND_SUCCESS(4, "已发起退款");

    private final Integer value;
    private final String display;
}
