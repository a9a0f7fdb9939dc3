package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * 获取医保支付授权号（payAuthNo）的请求
 */
@Data
public class PayAuthNoReqVo {

    /** 医保电子凭证授权码 */
    private String authCode;

    /** 用户openId */
    private String openId;
}
