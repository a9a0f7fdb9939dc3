/*
 * Carries the order number, institution codes, authorization code and patient identity needed to
 * upload outpatient expense details.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

/**
 * 医保费用明细上传请求
 */
@Data
public class ExpenseDetailsRequest {
    private String organCode;
    /** 定点医药机构编码 */
    private String orgCodg;
    /** 门诊订单号 */
    private String outPatientId;
    /** 医保密码授权码 */
    private String payAuthNo;
    private String idNo;
    /** 证件类型，01 身份证 */
    private String idType;
    private String userName;
}
