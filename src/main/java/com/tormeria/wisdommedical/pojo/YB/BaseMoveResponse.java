/*
 * Generic reply envelope; T is the payload type.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

/**
 * 医保移动支付平台的应答：业务数据在 data 中
 */
@Data
public class BaseMoveResponse<T> {
    private String code;
    private String message;
    private T data;
}
