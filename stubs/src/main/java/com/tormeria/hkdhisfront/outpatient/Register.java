package com.tormeria.hkdhisfront.outpatient;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class Register {
    /** 门诊流水号 */
    private String clinicNO;
    /** 挂号日期 */
    private String regDate;
    /** 科室 */
    private String deptName;
    /** 医生 */
    private String doctName;
}
