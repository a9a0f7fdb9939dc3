/*
 * Static HTTP helpers built on hutool's HttpRequest. jsonPost sends a JSON body and returns the
 * raw reply text. postForData adds fastjson parsing of a BaseResponse envelope on top and returns
 * the data only when the code matches BaseResponse.SUCCESS. Any other outcome, including an
 * exception, is logged and becomes null.
 */
package com.tormeria.wisdommedical.util;

import cn.hutool.http.ContentType;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.framework.response.BaseResponse;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP 请求工具
 */
public final class HttpKit {

    private static final Logger log = LoggerFactory.getLogger(HttpKit.class);

    /** 连接与读取超时，毫秒 */
    private static final int TIMEOUT = 30000;

    private HttpKit() {
    }

    /**
     * 以 application/json 提交 json，返回应答的 body。连不上时抛出 hutool 的 HttpException（运行时异常）。
     */
    public static String jsonPost(String url, String json) {
        // try-with-resources closes the HttpResponse after its body is read; the single timeout
        // value applies to both connecting and reading.
        try (HttpResponse response = HttpRequest.post(url)
                .body(json, ContentType.JSON.toString(StandardCharsets.UTF_8))
                .timeout(TIMEOUT)
                .execute()) {
            // The body comes back whatever the HTTP status, so an error page is returned as text
            // and fails later when it is parsed.
            return response.body();
        }
    }

    /**
     * 以 JSON 提交请求对象，应答为 BaseResponse：成功（code "1"）时返回其 data，失败或连不上时返回 null
     */
    public static <T> T postForData(String url, Object request, TypeReference<BaseResponse<T>> type) {
        try {
            String body = jsonPost(url, JSON.toJSONString(request));
            BaseResponse<T> response = JSON.parseObject(body, type);
            // The constant is the receiver of equals, so a null code counts as failure instead of
            // throwing.
            if (response != null && BaseResponse.SUCCESS.equals(response.getCode())) {
                return response.getData();
            }
            // The raw body is logged so that failure replies can be inspected.
            log.error("{} 调用失败：{}", url, body);
        } catch (Exception e) {
            log.error("{} 调用异常：{}", url, e.getMessage());
        }
        return null;
    }
}
