package com.tormeria.hkdhisfront.report;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class GetReportListsRes {
    /** 报告编号 */
    private String reportId;
    /** 报告类型：1检验 2检查 */
    private String reportType;
    /** 报告名称 */
    private String reportName;
    /** 姓名 */
    private String patientName;
    /** 科室 */
    private String deptName;
    /** 报告时间 */
    private String reportTime;
}
