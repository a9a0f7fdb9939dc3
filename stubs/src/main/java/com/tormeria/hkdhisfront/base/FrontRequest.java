package com.tormeria.hkdhisfront.base;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class FrontRequest<T> {
    private String transactionId;
    private String organCode;
    private String channel;
    private String channelName;
    private T body;
}
