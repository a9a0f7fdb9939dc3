/*
 * Lists the medical record copy order states, 1 to 9, from review through payment and delivery or
 * pickup to completion or cancellation. orderStatus stores the number as text, e.g. "4" for paid.
 */
package com.tormeria.wisdommedical.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 病案复印订单状态（orderStatus 存其值的字符串）
 */
@Getter
@AllArgsConstructor
public enum MedicalAppointmentStatusEnum {
    WAIT_FOR_REVIEW(1, "待审核"),
    REVIEW_FAILED(2, "审核不通过"),
    WAIT_FOR_PAYMENT(3, "待支付"),
    PAID(4, "已支付"),
    WAIT_FOR_DELIVERY(5, "待发货"),
    DELIVERED(6, "已发货"),
    WAITING_FOR_PICK_UP(7, "待自提"),
    COMPLETED(8, "已完成"),
    CANCELLED(9, "已取消");

    private final Integer value;
    private final String display;
}
