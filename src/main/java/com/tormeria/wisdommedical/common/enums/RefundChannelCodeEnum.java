/*
 * Holds the refundChannelCode values for who started a refund; HIS refund, value 1, is the only
 * one.
 */
package com.tormeria.wisdommedical.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 退款发起渠道（refundChannelCode）
 */
@Getter
@AllArgsConstructor
public enum RefundChannelCodeEnum {
    HIS_REFUND(1, "HIS退款");

    private final Integer value;
    private final String display;
}
