package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

/**
 * 住院日清单费用明细查询请求
 */
@Data
public class GetIhHospitalOrderItemsReqVo {

    /** 住院号 */
    private String inHospNo;

    /** 费用日期 yyyy-MM-dd */
    private String freeDate;

    /** 渠道编码 */
    private String channelCode;
}
