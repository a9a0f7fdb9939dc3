package com.tormeria.wisdommedical.util;

import cn.hutool.http.ContentType;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import java.nio.charset.StandardCharsets;

/**
 * HTTP 请求工具
 */
public final class HttpKit {

    /** 连接与读取超时，毫秒 */
    private static final int TIMEOUT = 30000;

    private HttpKit() {
    }

    /**
     * 以 application/json 提交 json，返回应答的 body。连不上时抛出 hutool 的 HttpException（运行时异常）。
     */
    public static String jsonPost(String url, String json) {
        try (HttpResponse response = HttpRequest.post(url)
                .body(json, ContentType.JSON.toString(StandardCharsets.UTF_8))
                .timeout(TIMEOUT)
                .execute()) {
            return response.body();
        }
    }
}
