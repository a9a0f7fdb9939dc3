package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * 取消挂号请求
 */
@Data
public class CancelAppointmentVoReq {

    /** 医院编码 */
    private String hospitalCode;

    /** 渠道 */
    private String channelName;

    /** 系统挂号单号 */
    private String sysAppointmentId;
}
