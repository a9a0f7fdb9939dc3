package com.tormeria.hkdhisfront.payment;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AttachParams {
    private String callbackUrl;
}
