package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

/**
 * 已缴费项目类型
 */
@Data
public class ItemTypeVo {

    /** 项目类型名称 */
    private String payItem;
}
