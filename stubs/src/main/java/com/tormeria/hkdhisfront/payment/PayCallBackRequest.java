package com.tormeria.hkdhisfront.payment;

import java.util.List;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class PayCallBackRequest {
    private String tranNo;
    private List<Object> payList;
}
