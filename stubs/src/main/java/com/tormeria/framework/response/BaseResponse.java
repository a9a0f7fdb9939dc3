package com.tormeria.framework.response;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class BaseResponse<T> {

    public static final String SUCCESS = "1";
    public static final String ERROR = "0";

    private String code;
    private String msg;
    private T data;

    public static <T> BaseResponse<T> success(T data) {
        BaseResponse<T> response = new BaseResponse<>();
        response.setCode(SUCCESS);
        response.setMsg("success");
        response.setData(data);
        return response;
    }

    public static <T> BaseResponse<T> error(String msg) {
        BaseResponse<T> response = new BaseResponse<>();
        response.setCode(ERROR);
        response.setMsg(msg);
        return response;
    }

    public boolean isSuccess() {
        return SUCCESS.equals(code);
    }
}
