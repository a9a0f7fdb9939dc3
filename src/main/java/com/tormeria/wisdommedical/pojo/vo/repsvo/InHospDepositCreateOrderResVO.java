package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

/**
 * 住院预交金订单
 */
@Data
public class InHospDepositCreateOrderResVO {

    /** 预交金订单号 */
    private String orderSeq;

    /** 住院号 */
    private String inHospNo;

    /** 患者姓名 */
    private String patientName;

    /** 充值金额 */
    private String rechargeMoney;

    /** 创建时间 */
    private String createTime;
}
