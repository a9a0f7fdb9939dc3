package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

/**
 * 门诊缴费订单列表查询请求
 */
@Data
public class OutpatientPaymentOrderReqVO {

    /** 就诊卡号 */
    private String cardNo;
}
