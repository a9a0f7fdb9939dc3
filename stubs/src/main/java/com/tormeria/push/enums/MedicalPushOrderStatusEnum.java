package com.tormeria.push.enums;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 * 蚂蚁医疗订单状态：数字状态码 -> 支付宝订单同步的 merchant_order_status（预约场景）。
 * The numeric codes are this stand-in's own.
 */
public enum MedicalPushOrderStatusEnum {
    BOOK_SUCCESSFULLY(1, "book_successfully"),
    WAIT_PAY(2, "wait_pay"),
    PAID(3, "paid"),
    CLOSED(4, "closed"),
    DELIVERED(5, "delivered"),
    OVERDUE(6, "overdue");

    private final Integer value;
    private final String display;

    MedicalPushOrderStatusEnum(Integer value, String display) {
        this.value = value;
        this.display = display;
    }

    /**
     * @return the merchant order status of the code, null for an unknown or null code
     */
    public static String getDisplay(Integer value) {
        for (MedicalPushOrderStatusEnum status : values()) {
            if (status.value.equals(value)) {
                return status.display;
            }
        }
        return null;
    }
}
