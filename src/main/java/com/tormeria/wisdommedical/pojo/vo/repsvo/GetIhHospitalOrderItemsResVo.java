package com.tormeria.wisdommedical.pojo.vo.repsvo;

import com.tormeria.hkdhisfront.inhosp.FeeItem;
import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * 住院日清单
 */
@Data
public class GetIhHospitalOrderItemsResVo {

    /** 住院号 */
    private String inHospNo;

    /** 患者姓名 */
    private String name;

    /** 性别 */
    private String sex;

    /** 入院日期 */
    private String admDate;

    /** 住院科室 */
    private String admDep;

    /** 费用合计 */
    private BigDecimal totalMoney;

    /** HIS 返回的费用明细 */
    private List<FeeItem> feeItemList;

    /** 按费用类型分组的明细 */
    private List<IhHospitalOrderFreeTypeVo> ihHospitalOrderFreeTypeVoList;
}
