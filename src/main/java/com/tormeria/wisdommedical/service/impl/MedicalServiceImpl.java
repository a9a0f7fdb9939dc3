/*
 * Sends each request as JSON to a path under the configured medical insurance platform URL, and
 * maps the BaseMoveResponse reply either into a ResultResponse or, for order revocation, into a
 * fixed status string. Every public method goes through post, which logs the request and the
 * reply, parses the body with a fastjson TypeReference so the generic data type is kept, and turns
 * any exception into null. isSuccess accepts only a non-null reply whose code equals
 * ResultResponse.SUCCESS and whose data is non-null. wrap passes the whole reply on success, while
 * outpatientYbPayment and getPayAuthNo return only its data.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.hkdhisfront.appoint.Response6202;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.pojo.YB.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ExpenseDetailsRequest;
import com.tormeria.wisdommedical.pojo.YB.MoveUploadInfoResponse;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.pojo.vo.PayAuthNoReqVo;
import com.tormeria.wisdommedical.pojo.vo.RequestVo6202;
import com.tormeria.wisdommedical.service.MedicalService;
import com.tormeria.wisdommedical.util.HttpKit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 医保平台接口。请求以 JSON POST 到 {medicalInsuranceUrl}/路径，平台应答为 BaseMoveResponse（code "1" 成功，
 * 业务数据在 data，失败时原因在 message）；成功时返回 ResultResponse.success，失败或平台不可达时返回
 * ResultResponse.error（code "0"）。
 */
@Service
public class MedicalServiceImpl implements MedicalService {

    private static final Logger log = LoggerFactory.getLogger(MedicalServiceImpl.class);

    /** 撤销失败的返回值，YbDelayedPayOrderReceiver 据此判断 */
    private static final String REVOKE_FAIL = "费用明细撤销失败";
    private static final String REVOKE_SUCCESS = "费用明细撤销成功";

    /**
     * Supplies the platform base URL, which post reads again on every call.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Override
    public ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>> uploadExpenseDetails(
            ExpenseDetailsRequest expenseDetailsRequest) {
        // On success wrap returns the whole BaseMoveResponse, not just its data, so callers reach
        // the upload result through getData.
        return wrap(post("/uploadExpenseDetails", expenseDetailsRequest,
                new TypeReference<BaseMoveResponse<MoveUploadInfoResponse>>() {
                }));
    }

    @Override
    public ResultResponse<BaseMoveResponse<CreatePayMedicalOrderResponse>> medicalInsurancePreSettlement(
            CreatePayMedicalOrderRequest createPayMedicalOrderRequest) {
        return wrap(post("/preSettlement", createPayMedicalOrderRequest,
                new TypeReference<BaseMoveResponse<CreatePayMedicalOrderResponse>>() {
                }));
    }

    @Override
    public String medicalRevokeorder(CreatePayMedicalOrderRequest createPayMedicalOrderRequest) {
        // The data type is Object because only the outcome is used here; isSuccess still requires
        // non-null data, so a success code with no data gives REVOKE_FAIL, and so does an
        // unreachable platform.
        BaseMoveResponse<Object> response = post("/revokeOrder", createPayMedicalOrderRequest,
                new TypeReference<BaseMoveResponse<Object>>() {
                });
        return isSuccess(response) ? REVOKE_SUCCESS : REVOKE_FAIL;
    }

    @Override
    public ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> queryMedicalSettlementOrder(
            QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest) {
        return wrap(post("/querySettlementOrder", queryMedicalSettlementOrderRequest,
                new TypeReference<BaseMoveResponse<QueryMedicalSettlementOrderResponse>>() {
                }));
    }

    @Override
    public ResultResponse<Response6202> outpatientYbPayment(RequestVo6202 requestVo) {
        BaseMoveResponse<Response6202> response = post("/6202", requestVo,
                new TypeReference<BaseMoveResponse<Response6202>>() {
                });
        // Unlike wrap, success returns only the Response6202 payload; on failure the platform's
        // message is passed on unchanged, even when it is null.
        return isSuccess(response) ? ResultResponse.success(response.getData()) : ResultResponse.error(message(response));
    }

    @Override
    public ResultResponse<String> getPayAuthNo(PayAuthNoReqVo request) {
        BaseMoveResponse<String> response = post("/payAuthNo", request,
                new TypeReference<BaseMoveResponse<String>>() {
                });
        return isSuccess(response) ? ResultResponse.success(response.getData()) : ResultResponse.error(message(response));
    }

    /**
     * 调用医保平台，平台不可达或应答无法解析时返回 null
     */
    private <T> BaseMoveResponse<T> post(String path, Object request, TypeReference<BaseMoveResponse<T>> type) {
        // The path is appended as given, and every caller passes one that starts with a slash.
        String url = propertiesConstant.getMedicalInsuranceUrl() + path;
        try {
            // Request and reply are both logged in full at info level, so any patient fields they
            // carry end up in the log.
            log.info("医保平台{}入参->{}", path, JSON.toJSONString(request));
            String body = HttpKit.jsonPost(url, JSON.toJSONString(request));
            log.info("医保平台{}出参->{}", path, body);
            // The TypeReference keeps the full generic type, so data is built as T rather than as
            // a JSON map; a body that cannot be parsed throws and lands in the catch below.
            return JSON.parseObject(body, type);
        } catch (Exception e) {
            // Connection, timeout and parse failures all end here as null, and only the exception
            // message is logged; message later reports the null as no reply.
            log.error("医保平台{}调用失败：{}", url, e.getMessage());
            return null;
        }
    }

    private static <T> ResultResponse<BaseMoveResponse<T>> wrap(BaseMoveResponse<T> response) {
        // Example: a matching code with data present gives success(reply); code "0" with message
        // "x" gives error("x"); a null reply gives the fixed no-reply text.
        return isSuccess(response) ? ResultResponse.success(response) : ResultResponse.error(message(response));
    }

    private static boolean isSuccess(BaseMoveResponse<?> response) {
        // The null check comes first so getCode is never called on a null reply; calling equals on
        // the constant also handles a null code.
        return response != null && ResultResponse.SUCCESS.equals(response.getCode()) && response.getData() != null;
    }

    private static String message(BaseMoveResponse<?> response) {
        return response == null ? "医保平台无应答" : response.getMessage();
    }
}
