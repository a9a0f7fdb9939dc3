/*
 * Holds one line item of an outpatient payment order, linked to its order by outPatientId.
 */
package com.tormeria.wisdommedical.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 门诊缴费订单明细 (op_business_order_detail)
 */
@Data
public class OpBusinessOrderDetailEntity {
    private Long id;
    private String outPatientId;
    private String organCode;
    private String organName;
    private String prescriptionNo;
    private String itemId;
    private String itemName;
    private String itemType;
    /**
     * Quantity is a floating-point Double, while price and money use BigDecimal.
     */
    private Double quantity;
    private String unit;
    private BigDecimal price;
    private BigDecimal money;
    private Date createTime;
}
