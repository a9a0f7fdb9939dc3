package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

import java.util.Map;

/**
 * 友盟安卓推送请求
 */
@Data
public class UmPushMsgAndroidReqVO {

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

    /** 内容 */
    private String text;

    /** 附加参数 */
    private Map<String, String> extra;
}
