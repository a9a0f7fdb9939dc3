/*
 * Wraps a result as a code, a message and a body. The two factories build success replies that
 * carry a body and error replies that carry a message.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

/**
 * 医保平台接口的统一返回：code 为 "1" 时成功，"0" 时失败
 */
@Data
public class ResultResponse<T> {

    public static final String SUCCESS = "1";
    public static final String ERROR = "0";

    private String code;
    private String message;
    private T body;

    /**
     * The message stays null.
     */
    public static <T> ResultResponse<T> success(T body) {
        ResultResponse<T> response = new ResultResponse<>();
        response.setCode(SUCCESS);
        response.setBody(body);
        return response;
    }

    /**
     * The body stays null; T is inferred at the call site.
     */
    public static <T> ResultResponse<T> error(String message) {
        ResultResponse<T> response = new ResultResponse<>();
        response.setCode(ERROR);
        response.setMessage(message);
        return response;
    }
}
