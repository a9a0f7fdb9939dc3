package com.tormeria.hkdhisfront.appoint;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class InHospitalNumByIdCardVo {
    /** 住院号 */
    private String inpatientNo;
    /** 姓名 */
    private String patientName;
    /** 科室 */
    private String deptName;
    /** 入院日期 */
    private String inDate;
    /** 出院日期 */
    private String outDate;
}
