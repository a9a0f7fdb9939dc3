package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

/**
 * 住院充值明细查询请求
 */
@Data
public class InHospitalRechargeDetailReqVO {

    /** 住院号 */
    private String inHospNo;

    /** 开始日期 */
    private String startDate;

    /** 结束日期 */
    private String endDate;
}
