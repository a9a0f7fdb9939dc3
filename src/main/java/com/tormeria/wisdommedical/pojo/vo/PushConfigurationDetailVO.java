package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * 推送中心返回的推送配置
 */
@Data
public class PushConfigurationDetailVO {

    /** 推送客户端编码 */
    private String clientCode;
}
