/*
 * Adds the refunded state, 3, for inpatient deposit details. It shares the number 3 with REFUND in
 * BusinessOrderStatusEnum.
 */
package com.tormeria.wisdommedical.common.enums.medical;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 住院预交金明细状态（0 待支付、1 已支付、2 待确认见 BusinessOrderStatusEnum）
 */
@Getter
@AllArgsConstructor
public enum InpatientDepositDetailStatusEnum {
    REFUND(3, "已退款");

    private final Integer value;
    private final String display;
}
