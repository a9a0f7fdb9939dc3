package com.tormeria.hkdhisfront.base;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class FrontResponse<T> {

    public static final String SUCCESS = "1";
    public static final String ERROR = "0";

    private String transactionId;
    private String code;
    private String message;
    private T body;

    public static <T> FrontResponse<T> success(String transactionId, T body) {
        FrontResponse<T> response = new FrontResponse<>();
        response.setTransactionId(transactionId);
        response.setCode(SUCCESS);
        response.setBody(body);
        return response;
    }

    public static <T> FrontResponse<T> error(String transactionId, String message) {
        FrontResponse<T> response = new FrontResponse<>();
        response.setTransactionId(transactionId);
        response.setCode(ERROR);
        response.setMessage(message);
        return response;
    }
}
