/*
 * Lists the HIS gateway paths for payment confirmation, cancellation and refund notice.
 * GateWayCommonUtil appends getValue() to the base address.
 */
package com.tormeria.wisdommedical.gateway;

/**
 * his 网关路由，value 为拼在网关地址后的路径
 */
public enum RouteEnum {

    /** 预约挂号支付确认 */
    REGISTERHT_PAY("/registration/pay"),
    /** 当日挂号支付确认 */
    DAY_REGISTERHT_PAY("/registration/dayPay"),
    /** 门诊缴费支付确认 */
    OUT_PAY("/outpatient/pay"),
    /** 取消挂号 */
    REGISTRATION_CANCEL("/registration/cancel"),
    /** 退款通知 */
    REFUND_NOTICE("/refund/notice");

    /**
     * Each path starts with a slash because it is joined directly to the base address.
     */
    private final String value;

    RouteEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
