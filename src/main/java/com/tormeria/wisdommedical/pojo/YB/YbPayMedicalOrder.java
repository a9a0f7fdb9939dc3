package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

/**
 * 医保订单延迟撤销消息（YbDelayedPayOrderReceiver 消费）
 */
@Data
public class YbPayMedicalOrder {
    /** 消息类型，"1" 为待撤销的医保订单 */
    private String id;
    /** 门诊订单号，redis 中医保记录的 key 后缀 */
    private String outPatientId;
}
