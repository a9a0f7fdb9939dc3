package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

import java.util.Map;

/**
 * 友盟IOS推送请求
 */
@Data
public class UmPushMsgIOSReqVo {

    /** 推送客户端编码 */
    private String clientCode;

    /** 业务编码 */
    private String busiCode;

    /** 用户id */
    private String userId;

    /** 设备号 */
    private String deviceTokens;

    /** 标题 */
    private String title;

    /** 副标题 */
    private String subTitle;

    /** 描述 */
    private String description;

    /** 内容 */
    private String body;

    /** 附加参数 */
    private Map<String, String> extra;
}
