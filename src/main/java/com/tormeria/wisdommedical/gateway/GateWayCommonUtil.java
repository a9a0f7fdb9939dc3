/*
 * Posts a JSON request to the HIS gateway and reads back a typed answer, turning any transport,
 * status or parse failure into null. The gateway address is a static field shared by all instances
 * and set once at startup through a package-private setter. Calls made before it is set build
 * their URL from a null base, fail, and also return null.
 */
package com.tormeria.wisdommedical.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import cn.hutool.http.ContentType;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import his.pojo.vo.base.GatewayRequest;
import his.pojo.vo.base.GatewayResponse;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * his 网关调用。以 new 创建，网关地址由 {@link GateWayConfig} 启动时写入。
 *
 * @param <T> 应答 data 的类型
 */
public class GateWayCommonUtil<T> {

    private static final Logger log = LoggerFactory.getLogger(GateWayCommonUtil.class);

    /** 连接与读取超时，毫秒 */
    private static final int TIMEOUT = 30000;

    /** his 网关地址，启动时由 GateWayConfig 设置 */
    private static volatile String gatewayUrl;

    /**
     * Package-private, so only classes in this package, such as GateWayConfig, can set the
     * address.
     */
    static void setGatewayUrl(String url) {
        gatewayUrl = url;
    }

    /**
     * 把 gatewayRequest 以 JSON POST 到 {网关地址}{route}，请求头带 messageId、organCode；
     * 应答读成 GatewayResponse，data 按 clazz 转换。网关不可达或应答无法解析时返回 null。
     */
    public GatewayResponse<T> requestHis(String messageId, String organCode, String route,
                                         GatewayRequest<?> gatewayRequest, Class<T> clazz) {
        // The route is appended with nothing in between, so it must begin with a slash, as every
        // RouteEnum value does.
        String url = gatewayUrl + route;
        // Try-with-resources closes the response whether the body is parsed or an error is thrown.
        try (HttpResponse response = HttpRequest.post(url)
                .header("messageId", messageId)
                .header("organCode", organCode)
                .body(JSON.toJSONString(gatewayRequest), ContentType.JSON.toString(StandardCharsets.UTF_8))
                .timeout(TIMEOUT)
                .execute()) {
            // Any status outside 2xx returns null without reading the body.
            if (!response.isOk()) {
                log.error("his网关{}应答状态{}", url, response.getStatus());
                return null;
            }
            // The anonymous TypeReference subclass given clazz fills in T, so data is built as
            // that class instead of a generic map.
            return JSON.parseObject(response.body(), new TypeReference<GatewayResponse<T>>(clazz) {
            });
        } catch (Exception e) {
            // Only the message is logged, and the caller gets null just as it does for a bad
            // status.
            log.error("his网关{}请求失败：{}", url, e.getMessage());
            return null;
        }
    }
}
