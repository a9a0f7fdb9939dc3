package com.tormeria.hkdhisfront.inhosp;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class GetInpAdmissionReq {
    /** 就诊卡号/住院号 */
    private String cardNo;
}
