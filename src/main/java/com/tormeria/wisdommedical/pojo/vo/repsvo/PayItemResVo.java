package com.tormeria.wisdommedical.pojo.vo.repsvo;

import his.pojo.vo.outpatient.items.PayItemResItems;
import lombok.Data;

import java.util.List;

/**
 * 一次就诊的费用：合计与明细
 */
@Data
public class PayItemResVo {

    /** 合计金额 */
    private String amount;

    /** 费用id */
    private List<String> feeId;

    /** 项目类型 */
    private String itemType;

    /** 费用明细 */
    private List<PayItemResItems> items;
}
