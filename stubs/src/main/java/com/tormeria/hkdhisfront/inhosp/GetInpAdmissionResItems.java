package com.tormeria.hkdhisfront.inhosp;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class GetInpAdmissionResItems {
    /** 住院号 */
    private String inHospNo;
    /** 姓名 */
    private String patientName;
    /** 科室 */
    private String deptName;
    /** 入院日期 yyyy-MM-dd */
    private String inDate;
    /** 总费用 */
    private String totalConsum;
    /** 预交金总额 */
    private String totalDepost;
    /** 预交金余额 */
    private String depostBalance;
}
