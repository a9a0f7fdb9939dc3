/*
 * Reply giving the payOrdId and payToken pair, which payInfo stores joined by |.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

/**
 * 医保费用明细上传应答
 */
@Data
public class MoveUploadInfoResponse {
    /** 支付订单号 */
    private String payOrdId;
    private String payToken;
    private String extData;
}
