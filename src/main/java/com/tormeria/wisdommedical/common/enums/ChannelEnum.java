/*
 * Names the user channels by the code kept in channelCode, with a static lookup from code to
 * display label.
 */
package com.tormeria.wisdommedical.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 用户渠道（channelCode）
 */
@Getter
@AllArgsConstructor
public enum ChannelEnum {
    USER_ANDROID("android", "安卓App"),
    USER_IOS("ios", "苹果App"),
    USER_APPLETS("applets", "小程序");

    private final String value;
    private final String display;

    public String getDisplay() {
        return display;
    }

    /**
     * 按编码取名称，未知编码返回 null
     */
    public static String getDisplay(String code) {
        for (ChannelEnum item : values()) {
            // Calling equals on item.value keeps a null code from throwing. A null or unknown
            // code, e.g. "web", falls through and returns null.
            if (item.value.equals(code)) {
                return item.display;
            }
        }
        return null;
    }
}
