package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

/**
 * 查询待缴费门诊就诊记录请求
 */
@Data
public class GetAdmissionReqVO {

    /** 就诊卡号 */
    private String cardNo;

    /** 开始日期 */
    private String bgDate;

    /** 结束日期 */
    private String edDate;

    /** 渠道编码 */
    private String channelCode;
}
