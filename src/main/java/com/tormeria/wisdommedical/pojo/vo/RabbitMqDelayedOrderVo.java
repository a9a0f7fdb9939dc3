package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * 挂号超时未支付检查的延迟消息（JSON）
 */
@Data
public class RabbitMqDelayedOrderVo {

    /** 系统挂号单号 */
    private String sysAppointmentId;
}
