/*
 * Sends queries to the hospital HIS report interface through NetReportClient: report lists, lab
 * report details, exam report details and inpatient numbers by ID card. Each reply is turned into
 * a BaseResponse. Each public method first wraps its request body with buildRequest, which adds a
 * random UUID transaction id and the configured organ code. It then logs the whole reply as JSON
 * and passes it, together with its own fallback text, to toBaseResponse. That helper treats only
 * code "1" as success.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.api.NetReportClient;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardReq;
import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardVo;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.hkdhisfront.report.GetReportListsRes;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsReq;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsRes;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailRes;
import com.tormeria.wisdommedical.service.NetReportService;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 电子检验检查报告服务实现类：通过 HIS 报告接口查询
 * </p>
 */
@Service
public class NetReportServiceImpl implements NetReportService {
    private static final Logger log = LoggerFactory.getLogger(NetReportServiceImpl.class);

    @Autowired
    private NetReportClient netReportClient;
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * 检验检查报告列表
     */
    @Override
    public BaseResponse<List<GetReportListsRes>> queryReportHosList(ListReportHosReq listReportHosReq) {
        // Each method differs only in the client call, the log label and the fallback message
        // handed to toBaseResponse.
        FrontResponse<List<GetReportListsRes>> frontResponse = netReportClient.queryReportHosList(buildRequest(listReportHosReq));
        log.info("NetReportServiceImpl.queryReportHosList->查询报告列表返回结果：{}", JSON.toJSONString(frontResponse));
        return toBaseResponse(frontResponse, "查询报告列表失败");
    }

    /**
     * 检验报告详情
     */
    @Override
    public BaseResponse<ReportDetailRes> queryReportDetail(ReportDetailReq reportDetailReq) {
        FrontResponse<ReportDetailRes> frontResponse = netReportClient.queryReportDetail(buildRequest(reportDetailReq));
        log.info("NetReportServiceImpl.queryReportDetail->查询检验报告详情返回结果：{}", JSON.toJSONString(frontResponse));
        return toBaseResponse(frontResponse, "查询检验报告详情失败");
    }

    /**
     * 检查报告详情
     */
    @Override
    public BaseResponse<CheckReportDetailsRes> queryCheckReportDetail(CheckReportDetailsReq checkReportDetailsReq) {
        FrontResponse<CheckReportDetailsRes> frontResponse = netReportClient.queryCheckReportDetail(buildRequest(checkReportDetailsReq));
        log.info("NetReportServiceImpl.queryCheckReportDetail->查询检查报告详情返回结果：{}", JSON.toJSONString(frontResponse));
        return toBaseResponse(frontResponse, "查询检查报告详情失败");
    }

    /**
     * 通过身份证号获取住院号
     */
    @Override
    public BaseResponse<List<InHospitalNumByIdCardVo>> getInHospitalNumByIdCard(InHospitalNumByIdCardReq inHospitalNumByIdCardReq) {
        FrontResponse<List<InHospitalNumByIdCardVo>> frontResponse = netReportClient.getInHospitalNumByIdCard(buildRequest(inHospitalNumByIdCardReq));
        log.info("NetReportServiceImpl.getInHospitalNumByIdCard->查询住院号返回结果：{}", JSON.toJSONString(frontResponse));
        return toBaseResponse(frontResponse, "通过身份证号获取住院号失败");
    }

    // 构建 HIS 请求：机构编码 + 全局流水号
    private <T> FrontRequest<T> buildRequest(T body) {
        FrontRequest<T> frontRequest = new FrontRequest<>();
        // A new random UUID string is made for each request, so the id is not carried over from
        // one call to the next.
        frontRequest.setTransactionId(UUID.randomUUID().toString());
        // The organ code comes from configuration on each call, not from the caller's body.
        frontRequest.setOrganCode(propertiesConstant.getOrganCode());
        frontRequest.setBody(body);
        return frontRequest;
    }

    // HIS 返回 "1" 时包装返回体，否则返回 HIS 的失败信息
    private <T> BaseResponse<T> toBaseResponse(FrontResponse<T> frontResponse, String defaultMessage) {
        // The null test runs before getCode so a missing reply does not throw; putting "1" first
        // in equals sends a null code to the error path.
        if (Objects.isNull(frontResponse) || !"1".equals(frontResponse.getCode())) {
            log.error("NetReportServiceImpl->{}", defaultMessage);
            // Example: a reply with code "0" and message "no data" gives error("no data"); a code
            // "0" reply with no message, or no reply at all, gives the fallback such as
            // "查询报告列表失败".
            String message = Objects.isNull(frontResponse) || frontResponse.getMessage() == null
                    ? defaultMessage : frontResponse.getMessage();
            return BaseResponse.error(message);
        }
        // On success the body goes out as it is, so a successful reply with no body gives a
        // success response with null data.
        return BaseResponse.success(frontResponse.getBody());
    }
}
