package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

/**
 * 支付回调结果
 */
@Data
public class PaymentCallRepVo {

    /** 支付流水号 */
    private String payFlowNo;
}
