/*
 * Turns an HIS error code from same-day registration into the refund reason text.
 */
package com.tormeria.wisdommedical.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 当日挂号HIS失败的错误码（errCode）与退款原因
 */
@Getter
@AllArgsConstructor
public enum DayAppointRefundCodeEnum {
    REGISTER_FAIL(0, "HIS挂号失败"),
    NO_SOURCE(1, "号源已满"),
    STOP_DIAGNOSIS(2, "医生已停诊"),
    REPEAT_REGISTER(3, "重复挂号"),
    PATIENT_ERROR(4, "患者信息有误");

    private final Integer value;
    private final String display;

    public String getDisplay() {
        return display;
    }

    /**
     * 按错误码取退款原因，未知错误码取 REGISTER_FAIL 的说明
     */
    public static String getDisplay(int code) {
        for (DayAppointRefundCodeEnum item : values()) {
            // Unboxes the Integer value to compare it with the int code.
            if (item.value == code) {
                return item.display;
            }
        }
        // Any unmatched code, e.g. 9, gets the generic HIS registration failure reason, so this
        // lookup never returns null.
        return REGISTER_FAIL.display;
    }
}
