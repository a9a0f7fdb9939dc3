package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

/**
 * 支付状态查询请求
 */
@Data
public class QueryPayStatusReqVo {

    /** 支付渠道 */
    private String payChannel;
}
