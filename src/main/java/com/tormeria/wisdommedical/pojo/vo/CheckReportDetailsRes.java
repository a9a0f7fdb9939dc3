package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * 检查报告详情
 */
@Data
public class CheckReportDetailsRes {

    /** 报告单号 */
    private String reportId;

    /** 检查名称 */
    private String reportName;

    /** 患者姓名 */
    private String patientName;

    /** 检查部位 */
    private String checkPart;

    /** 检查时间 */
    private String checkTime;

    /** 报告时间 */
    private String reportTime;

    /** 检查所见 */
    private String description;

    /** 诊断意见 */
    private String diagnosis;

    /** 报告医生 */
    private String reportDoctor;
}
