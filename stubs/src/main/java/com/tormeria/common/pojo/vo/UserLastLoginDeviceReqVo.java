package com.tormeria.common.pojo.vo;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class UserLastLoginDeviceReqVo {
    /** 用户ID */
    private String userId;
    /** 用户类型 */
    private Short userType;
}
