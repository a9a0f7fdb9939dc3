package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

import java.util.List;

/**
 * 检验报告详情
 */
@Data
public class ReportDetailRes {

    /** 报告单号 */
    private String reportId;

    /** 报告名称 */
    private String reportName;

    /** 患者姓名 */
    private String patientName;

    /** 开单科室 */
    private String deptName;

    /** 报告时间 */
    private String reportTime;

    /** 报告医生 */
    private String reportDoctor;

    /** 检验结果 */
    private List<Item> items;

    /**
     * 一项检验结果
     */
    @Data
    public static class Item {

        /** 项目名称 */
        private String itemName;

        /** 结果 */
        private String result;

        /** 单位 */
        private String unit;

        /** 参考范围 */
        private String referenceRange;

        /** 异常标志：H 偏高，L 偏低，空为正常 */
        private String abnormalFlag;
    }
}
