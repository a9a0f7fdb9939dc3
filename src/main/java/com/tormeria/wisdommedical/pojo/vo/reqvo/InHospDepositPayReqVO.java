package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

/**
 * 住院预交金支付请求
 */
@Data
public class InHospDepositPayReqVO {

    /** 预交金订单号 */
    private String orderSeq;

    /** 用户openId */
    private String openId;
}
