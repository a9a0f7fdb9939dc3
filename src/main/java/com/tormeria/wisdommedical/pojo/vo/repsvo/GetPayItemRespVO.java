package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

import java.util.List;

/**
 * 门诊待缴费项目
 */
@Data
public class GetPayItemRespVO {

    /** 门诊缴费订单号 */
    private String outPatientId;

    /** 就诊id */
    private String admId;

    /** 就诊日期 */
    private String admDate;

    /** 就诊卡号 */
    private String cardNo;

    /** 卡类型 */
    private String cardTypeName;

    /** 患者姓名 */
    private String name;

    /** 性别：1 男，2 女 */
    private String sex;

    /** 年龄 */
    private String age;

    /** 科室编码 */
    private String deptCode;

    /** 科室名称 */
    private String deptName;

    /** 医生姓名 */
    private String docName;

    /** 合计金额 */
    private String amount;

    /** 生成时间 */
    private String createTime;

    /** 费用列表 */
    private List<PayItemResVo> payItemResVoList;
}
