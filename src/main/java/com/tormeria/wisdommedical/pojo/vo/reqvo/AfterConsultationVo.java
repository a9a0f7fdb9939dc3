package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

/**
 * 就诊后提醒复诊的推送请求
 */
@Data
public class AfterConsultationVo {

    /** 1：cardNo 为就诊卡号；其他：cardNo 为住院号 */
    private Integer type;

    /** 就诊卡号或住院号 */
    private String cardNo;

    /** 就诊人 */
    private String patientName;

    /** 就诊科室 */
    private String deptName;

    /** 医生 */
    private String docName;

    /** 就诊时间 yyyy-MM-dd */
    private String time;

    /** 提示说明 */
    private String remark;

    /** 复诊页面地址 */
    private String url;
}
