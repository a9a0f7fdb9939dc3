package com.tormeria.wisdommedical.service;

/**
 * 通用接口：平台推送的 XML 消息
 */
public interface ApiCommonService {

    /**
     * 处理平台推送的 XML（ClinicalDocument 或 PORX_IN010650UV），返回应答报文，无应答时为空串
     *
     * @param xml 推送报文
     * @return 应答报文
     */
    String commonApi(String xml);
}
