package com.tormeria.wisdommedical.pojo.vo.repsvo;

import com.tormeria.wisdommedical.pojo.vo.GetOrdItemsResItems;
import lombok.Data;

import java.util.List;

/**
 * 住院日清单中一组费用
 */
@Data
public class IhHospitalOrderFreeTypeVo {

    /** 费用明细 */
    private List<GetOrdItemsResItems> getOrdItemsResItemsList;
}
