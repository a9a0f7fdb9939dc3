package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * 住院日清单费用明细的一项
 */
@Data
public class GetOrdItemsResItems {

    /** 项目名称 */
    private String itmMastName;

    /** 单价 */
    private String price;

    /** 金额 */
    private String amount;

    /** 数量 */
    private String qty;

    /** 规格 */
    private String spec;

    /** 单位 */
    private String uomDesc;

    /** 自付比例 */
    private String rate;
}
