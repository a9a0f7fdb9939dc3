/*
 * Maps each registration state to the integer kept in appointStatus and to a display label. The
 * states run from unpaid through paid and HIS confirmation to cancellation and the automatic and
 * admin refund paths.
 */
package com.tormeria.wisdommedical.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 挂号记录状态（appointStatus）
 */
@Getter
@AllArgsConstructor
public enum AppointmentStatusEnum {
    WAIT_PAY(0, "待支付"),
    PAY(1, "已支付"),
    WAIT_HIS_CONFIRM(2, "待HIS确认"),
    CANCEL(3, "已取消"),
    LAUNCH_AUTO_REFUND(4, "已发起自动退款"),
    LAUNCH_AUTO_REFUND_FAIL(5, "自动退款失败"),
    WAIT_REFUND_CONFIRM(6, "待退款确认"),
    ALREADY_REFUND_CONFIRM(7, "已退款"),
    ADMIN_LAUNCH_REFUND_SUCCESS(8, "管理员发起退款成功");

    private final Integer value;
    private final String display;
}
