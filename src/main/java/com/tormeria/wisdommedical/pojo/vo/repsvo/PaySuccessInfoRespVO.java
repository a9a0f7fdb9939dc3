package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

import java.util.List;

/**
 * 门诊缴费成功信息
 */
@Data
public class PaySuccessInfoRespVO {

    /** 门诊缴费订单号 */
    private String outPatientId;

    /** 就诊日期 */
    private String admDate;

    /** 科室名称 */
    private String deptName;

    /** 医生姓名 */
    private String docName;

    /** 支付金额 */
    private String amount;

    /** 支付渠道编码 */
    private String paymentSeq;

    /** 支付渠道名称 */
    private String paymentSeqName;

    /** 已缴费项目类型 */
    private List<ItemTypeVo> itemType;
}
