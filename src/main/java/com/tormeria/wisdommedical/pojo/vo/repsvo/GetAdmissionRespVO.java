package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

/**
 * 待缴费门诊就诊记录
 */
@Data
public class GetAdmissionRespVO {

    /** 就诊id */
    private String admId;

    /** 就诊日期 */
    private String admDate;

    /** 就诊类型 */
    private String admType;

    /** 科室名称 */
    private String deptName;

    /** 医生姓名 */
    private String docName;

    /** 就诊卡id */
    private String cardId;

    /** 缴费状态：0 待缴费 */
    private String payStatus;
}
