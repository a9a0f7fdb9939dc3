package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

/**
 * 门诊缴费下单请求（自费与医保）
 */
@Data
public class OutpatientPaymentReqVO {

    /** 门诊缴费订单号（查询缴费项目时生成） */
    private String outPatientId;

    /** 开单时间 */
    private String admDate;

    /** 医院名称 */
    private String hospitalName;

    /** 用户id */
    private String userId;

    /** 用户openId */
    private String openId;

    /** 支付渠道 */
    private String payChannel;

    /** 支付方式 */
    private String payType;

    /** 终端ip */
    private String spbillCreateIp;

    /** 医保：合并的处方号 */
    private String groupRecipeID;

    /** 医保：支付订单号 */
    private String payOrdId;

    /** 医保：支付token */
    private String payToken;

    /** 医保：支付授权号 */
    private String payAuthNo;

    /** 医保：结算经纬度 */
    private String setlLatlnt;

    /** 医保：证件类型 */
    private String userCardType;

    /** 医保：证件号 */
    private String userCardNo;

    /** 医保：现金支付金额 */
    private String cashFee;

    /** 医保：医保支付金额 */
    private String insuranceFee;

    /** 医保：统筹支付金额 */
    private String fundPay;
}
