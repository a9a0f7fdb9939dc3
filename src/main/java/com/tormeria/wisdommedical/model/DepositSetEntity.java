package com.tormeria.wisdommedical.model;

import lombok.Data;

/**
 * 住院预交金可选金额 (deposit_set): 每行一个金额
 */
@Data
public class DepositSetEntity {
    /**
     * Amounts are text, so parse them with new BigDecimal("500") before doing arithmetic.
     */
    private Long id;
    private String organCode;
    /** 金额 (元), 如 "500" */
    private String moneys;
}
