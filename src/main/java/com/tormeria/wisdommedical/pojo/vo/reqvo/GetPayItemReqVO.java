package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

import java.util.List;

/**
 * 查询门诊待缴费项目请求
 */
@Data
public class GetPayItemReqVO {

    /** 就诊卡号 */
    private String cardNo;

    /** 就诊id */
    private String admId;

    /** 合并缴费的就诊id */
    private List<String> admIds;

    /** 就诊日期 */
    private String admDate;

    /** 就诊类型：O 门诊，E 急诊 */
    private String admType;

    /** 科室编码 */
    private String deptCode;

    /** 科室名称 */
    private String deptName;

    /** 医生编码 */
    private String docCode;

    /** 医生姓名 */
    private String docName;

    /** 渠道编码 */
    private String channelCode;
}
