package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * 检查检验报告列表查询请求
 */
@Data
public class ListReportHosReq {

    /** 就诊卡号 */
    private String cardNo;

    /** 报告类型：1 检验，2 检查；为空时全部 */
    private String reportType;

    /** 开始日期 yyyy-MM-dd */
    private String startDate;

    /** 结束日期 yyyy-MM-dd */
    private String endDate;
}
