/*
 * Stores the guidance text given to a patient after an outpatient payment, tied to the order by
 * outPatientId and to the visit by admId.
 */
package com.tormeria.wisdommedical.model;

import java.util.Date;

import lombok.Data;

/**
 * 门诊缴费后的导诊信息 (op_guide)
 */
@Data
public class OpGuideEntity {
    private Long id;
    private String guideInfoId;
    private String outPatientId;
    private String admId;
    private String patientId;
    private String patientOrganId;
    private String cardNo;
    private String cardId;
    private String userId;
    private String organCode;
    private String organName;
    /** 导诊内容 */
    private String guideInfo;
    private Date createTime;
    private Date updateTime;
}
