/*
 * Identifies the settlement to query by pay order id and token, along with the institution codes
 * and the patient's identity.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

/**
 * 查询医保结算订单请求
 */
@Data
public class QueryMedicalSettlementOrderRequest {
    private String organCode;
    /** 定点医药机构编码 */
    private String orgCodg;
    /** 支付订单号 */
    private String payOrdId;
    private String payToken;
    private String idNo;
    /** 证件类型，01 身份证 */
    private String idType;
    private String userName;
}
