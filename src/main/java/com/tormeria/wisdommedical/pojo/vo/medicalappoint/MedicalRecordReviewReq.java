package com.tormeria.wisdommedical.pojo.vo.medicalappoint;

import lombok.Data;

/**
 * 病案复印审核请求
 */
@Data
public class MedicalRecordReviewReq {

    /** 订单编号 */
    private String orderNumber;

    /** 审核结果：1 通过，0 不通过 */
    private String reviewResult;

    /** 审核备注（不通过的原因） */
    private String reviewRemarks;
}
