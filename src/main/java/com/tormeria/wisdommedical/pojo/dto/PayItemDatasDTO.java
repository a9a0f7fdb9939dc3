/*
 * Snapshot of one outpatient's pending charges, with patient, visit, doctor, fee and item data.
 */
package com.tormeria.wisdommedical.pojo.dto;

import com.tormeria.wisdommedical.pojo.vo.repsvo.PayItemResVo;
import lombok.Data;

import java.util.List;

/**
 * 门诊待缴费数据，查询缴费项目时存入 redis（key 为门诊订单号），下单时取出
 */
@Data
public class PayItemDatasDTO {
    /** 门诊订单号 */
    private String outPatientId;
    private String patientId;
    /** 院内患者号（就诊卡号） */
    private String patientOrganId;
    private String cardId;
    private String cardNo;
    private String name;
    private String idCard;
    private String age;
    private String sex;
    /** 就诊日期 */
    private String admDate;
    /** 就诊类型：E 急诊，其余门诊 */
    private String admType;
    private String admId;
    /**
     * A list here, whereas OpBusinessOrderEntity keeps admIds as one |-separated string.
     */
    private List<String> admIds;
    private String deptCode;
    private String deptName;
    private String docCode;
    private String docName;
    /** 费用 id，逗号分隔 */
    private String feeIds;
    /** 待缴总金额 */
    private String amount;
    /**
     * The item groups behind amount; each PayItemResVo has its own amount and feeId list.
     */
    private List<PayItemResVo> payItemResVoList;
}
