package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

/**
 * 医保预结算（支付下单）请求，也以 JSON 存入 redis 供撤销和结算查询使用
 */
@Data
public class CreatePayMedicalOrderRequest {
    private String organCode;
    /** 定点医药机构编码 */
    private String orgCodg;
    /** 支付订单号 */
    private String payOrdId;
    /**
     * payToken is kept with payOrdId because the cancel and settlement-query requests both need
     * the pair.
     */
    private String payToken;
    /** 医保密码授权码 */
    private String payAuthNo;
    private String idNo;
    /** 证件类型，01 身份证 */
    private String idType;
    private String userName;
}
