package com.tormeria.wisdommedical.pojo.vo.push;

import lombok.Data;

/**
 * 集成平台处方消息（PORX_IN010370UV）的推送请求
 */
@Data
public class PlatformPushMainRequestVO {

    /** 渠道id */
    private String channelId;

    /** 科室编码 */
    private String deptCode;

    /** 科室名称 */
    private String deptName;

    /** 医生编码 */
    private String doctorCode;

    /** 医生姓名 */
    private String doctorName;

    /** 处方单号 */
    private String presNo;
}
