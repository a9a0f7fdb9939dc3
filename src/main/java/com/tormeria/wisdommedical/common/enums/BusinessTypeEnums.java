/*
 * Gives the integer stored in businessType of a HIS request result; payment confirmation, value 1,
 * is the only type.
 */
package com.tormeria.wisdommedical.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 请求HIS的业务类型（BusinessResultEntity.businessType）
 */
@Getter
@AllArgsConstructor
public enum BusinessTypeEnums {
    PAI_CONFIRM(1, "支付确认");

    private final Integer value;
    private final String display;
}
