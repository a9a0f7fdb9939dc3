/*
 * Row recording one HIS request: its type, channel, transaction id, raw request and response,
 * error code and message, and status.
 */
package com.tormeria.wisdommedical.model;

import java.util.Date;

import lombok.Data;

/**
 * 请求 his 的业务结果 (business_result)
 */
@Data
public class BusinessResultEntity {
    private Long id;
    /** BusinessTypeEnums */
    private Byte businessType;
    private String channelCode;
    private String transationId;
    private String hisRequest;
    private String hisResponse;
    private String errorCode;
    private String errorMsg;
    private Byte status;
    private Date createTime;
}
