package com.tormeria.hkdhisfront.waitingqueue;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class PatientQueueInfo {
    /** 姓名 */
    private String patientName;
    /** 科室 */
    private String deptName;
    /** 医生 */
    private String doctorName;
    /** 诊室 */
    private String roomName;
    /** 排队号 */
    private String queueNo;
    /** 前面等候人数 */
    private Integer waitingCount;
    /** 状态 */
    private String status;
}
