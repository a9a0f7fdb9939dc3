package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

/**
 * 缴费后的导诊信息
 */
@Data
public class GuidedInfoResVO {

    /** 导诊项目 */
    private String guidedItem;

    /** 导诊说明 */
    private String guidedDesc;
}
