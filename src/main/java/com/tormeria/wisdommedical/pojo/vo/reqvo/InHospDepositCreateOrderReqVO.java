package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

/**
 * 住院预交金创建订单请求
 */
@Data
public class InHospDepositCreateOrderReqVO {

    /** 住院号 */
    private String inHospNo;

    /** 充值金额（元） */
    private String rechargeMoney;

    /** 用户id */
    private String userId;

    /** 医院名称 */
    private String hospitalName;

    /** 渠道编码 */
    private String channelCode;
}
