package com.tormeria.push.pojo.miniapp;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 * 蚂蚁医疗（支付宝）订单消息推送体，data 为业务信息。
 */
@Data
public class AlibabaMedicalPushReqVO<T> {
    /** 业务信息 */
    private T data;
    /** 消息类型：1挂号 */
    private String type;
    /** 客户端编码 */
    private String clientCode;
    /** 用户授权码 */
    private String authCode;
    /** 流水单号 */
    private String outBizNo;
    /** 订单创建时间 */
    private String orderCreateTime;
    /** 订单变更时间 */
    private String orderModifiedTime;
    /** 订单金额 */
    private String amount;
    /** 实付金额 */
    private String payAmount;
    /** 第三方交易号 */
    private String tradeNno;
    /** 产品、服务名称 */
    private String itemName;
    /** 数量 */
    private Integer quantity;
    /** 商品skuId */
    private String skuId;
    /** 单价 */
    private String unitPrice;
    /** 科室名称 */
    private String department;
    /** 科室编号 */
    private String deptNum;
    /** 科室位置 */
    private String deptLoc;
    /** 导航路径 */
    private String navigation;
    /** 接诊医生 */
    private String doctor;
    /** 医生级别 */
    private String doctorRank;
    /** 医生id */
    private String doctorId;
    /** 医生头像 */
    private String doctorAvatar;
    /** 就诊人 */
    private String patient;
    /** 计划就诊时间 */
    private String scheduledTime;
    /** 取号二维码 */
    private String takeNumUrl;
    /** 取号密码 */
    private String takeNumPassword;
    /** 叫号Url */
    private String callNumUrl;
    /** ME订单号 */
    private String medicalOrderId;
    /** 医院订单号 */
    private String medicalNum;
    /** ME端小程序页面路径 */
    private String merchantOrderLinkPage;
    /** ME订单状态 */
    private String merchantOrderStatus;
}
