package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * 物价查询请求：按名称检索并分页
 */
@Data
public class ReponseItemsVo {

    /** 项目名称（包含匹配） */
    private String itemName;

    /** 页码，从1开始 */
    private Integer pageNum;

    /** 每页条数 */
    private Integer pageSize;
}
