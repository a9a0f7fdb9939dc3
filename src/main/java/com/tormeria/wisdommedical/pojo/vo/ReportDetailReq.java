package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * 检验报告详情查询请求
 */
@Data
public class ReportDetailReq {

    /** 就诊卡号 */
    private String cardNo;

    /** 报告单号 */
    private String reportId;
}
