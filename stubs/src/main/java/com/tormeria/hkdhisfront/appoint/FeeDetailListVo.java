package com.tormeria.hkdhisfront.appoint;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class FeeDetailListVo {
    /** 项目编码 */
    private String itemCode;
    /** 项目名称 */
    private String itemName;
    /** 规格 */
    private String specs;
    /** 单位 */
    private String unit;
    /** 单价 */
    private String price;
}
