package com.tormeria.wisdommedical.pojo.vo;

import javax.validation.constraints.NotBlank;
import lombok.Data;

/**
 * 检查报告详情查询请求
 */
@Data
public class CheckReportDetailsReq {

    /** 就诊卡号 */
    private String cardNo;

    /** 报告单号 */
    @NotBlank(message = "报告单号不能为空")
    private String reportId;
}
