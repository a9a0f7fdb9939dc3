package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

import java.util.Map;

/**
 * 小程序订阅消息推送请求
 */
@Data
public class PushSubscribeMessageReqVO {

    /** 推送客户端编码 */
    private String clientCode;

    /** 接收人openId */
    private String openId;

    /** 模板编码 */
    private String templateCode;

    /** 点击消息跳转的小程序页面 */
    private String page;

    /** 模板数据：字段名 -> {value: 值} */
    private Map<String, Map<String, Object>> data;
}
