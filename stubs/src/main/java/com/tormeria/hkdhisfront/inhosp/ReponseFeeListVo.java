package com.tormeria.hkdhisfront.inhosp;

import java.util.List;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class ReponseFeeListVo {
    /** 姓名 */
    private String name;
    /** 性别 */
    private String sex;
    /** 入院日期 */
    private String inDate;
    /** 科室 */
    private String deptName;
    /** 费用明细 */
    private List<FeeItem> feeItemList;
}
