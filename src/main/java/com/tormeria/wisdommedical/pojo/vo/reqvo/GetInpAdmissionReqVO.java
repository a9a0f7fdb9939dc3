package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

/**
 * 住院信息查询请求
 */
@Data
public class GetInpAdmissionReqVO {

    /** 就诊卡号（查询后改为住院号记录） */
    private String cardNo;

    /** 用户openId */
    private String openId;

    /** 机构编码 */
    private String organCode;

    /** 渠道编码 */
    private String channelCode;

    /** 手机号 */
    private String phone;
}
