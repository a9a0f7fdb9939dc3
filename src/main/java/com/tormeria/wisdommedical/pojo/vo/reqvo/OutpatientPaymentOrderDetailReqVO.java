package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

/**
 * 门诊缴费订单详情查询请求
 */
@Data
public class OutpatientPaymentOrderDetailReqVO {

    /** 门诊缴费订单号 */
    private String outPatientId;
}
