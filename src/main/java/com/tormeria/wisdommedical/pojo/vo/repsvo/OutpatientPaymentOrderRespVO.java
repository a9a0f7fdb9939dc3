package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 门诊缴费订单列表中的一条
 */
@Data
public class OutpatientPaymentOrderRespVO {

    /** 门诊缴费订单号 */
    private String outPatientId;

    /** 就诊日期 */
    private String admDate;

    /** 科室名称 */
    private String deptName;

    /** 医生姓名 */
    private String docName;

    /** 金额 */
    private BigDecimal amount;

    /** 订单状态 */
    private String payStatus;

    /** 下单时间（毫秒） */
    private Long createTime;
}
