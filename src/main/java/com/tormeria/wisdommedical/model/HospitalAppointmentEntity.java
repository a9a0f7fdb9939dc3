/*
 * Inpatient booking fields used to push a result to the user: who, which channel, which
 * department, and the expected and actual admission times.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

/**
 * 住院预约: 推送住院预约结果时使用
 */
@Data
public class HospitalAppointmentEntity {
    private Long id;
    private String userId;
    private String channelCode;
    private String patientName;
    private String deptName;
    /** 期望入院时间 */
    private String expectHospitalTime;
    /** 入院时间 */
    private String inHospitalTime;
}
