package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

import java.util.List;

/**
 * 门诊缴费订单详情
 */
@Data
public class OutpatientPaymentOrderDetailRespVO {

    /** 门诊缴费订单号 */
    private String outPatientId;

    /** 就诊id */
    private String admId;

    /** 就诊日期 */
    private String admDate;

    /** 患者姓名 */
    private String name;

    /** 性别 */
    private String sex;

    /** 年龄 */
    private String age;

    /** 就诊卡号 */
    private String cardNo;

    /** 科室名称 */
    private String deptName;

    /** 医生姓名 */
    private String docName;

    /** 合计金额 */
    private String amount;

    /** 下单时间 */
    private String createTime;

    /** 支付时间 */
    private String payTime;

    /** 费用列表 */
    private List<PayItemResVo> payItemResVoList;

    /** 导诊信息 */
    private List<GuidedInfoResVO> guidedInfoList;
}
