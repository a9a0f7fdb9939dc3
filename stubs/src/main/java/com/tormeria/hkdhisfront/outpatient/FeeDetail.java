package com.tormeria.hkdhisfront.outpatient;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class FeeDetail {
    /** 项目名称 */
    private String itemName;
    /** 规格 */
    private String specs;
    /** 单位 */
    private String unit;
    /** 单价 */
    private String unitPrice;
    /** 数量 */
    private String qty;
    /** 金额 */
    private String cost;
    /** 费用日期 */
    private String feeDate;
}
