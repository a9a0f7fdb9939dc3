/*
 * Names the payment channels by the payChannel code of a payment notification, with a static
 * lookup from code to label.
 */
package com.tormeria.wisdommedical.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 支付渠道（支付通知的 payChannel）
 */
@Getter
@AllArgsConstructor
public enum PayChannelEnum {
    WECHAT("WECHAT", "微信支付"),
    ALIPAY("ALIPAY", "支付宝支付");

    private final String value;
    private final String display;

    public String getDisplay() {
        return display;
    }

    /**
     * 按编码取名称，未知编码返回 null
     */
    public static String getDisplay(String code) {
        for (PayChannelEnum item : values()) {
            // The match is exact and case sensitive, so "wechat" returns null, as does a null
            // code.
            if (item.value.equals(code)) {
                return item.display;
            }
        }
        return null;
    }
}
