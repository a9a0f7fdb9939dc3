package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * 住院移动支付医保预结算（6202）请求
 */
@Data
public class RequestVo6202 {

    /** 住院号 */
    private String inHospNo;

    /** 医保支付授权号 */
    private String payAuthNo;

    /** 结算经纬度 */
    private String setlLatlnt;

    /** 用户openId */
    private String openId;
}
