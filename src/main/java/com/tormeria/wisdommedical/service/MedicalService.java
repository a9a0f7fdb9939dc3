package com.tormeria.wisdommedical.service;

import com.tormeria.hkdhisfront.appoint.Response6202;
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

/**
 * 医保接口
 */
public interface MedicalService {

    /**
     * 上传费用明细
     *
     * @param expenseDetailsRequest
     * @return
     */
    ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>> uploadExpenseDetails(
            ExpenseDetailsRequest expenseDetailsRequest) throws Exception;

    /**
     * 医保预结算（门诊、门诊统筹、门诊大病、自费）
     *
     * @param createPayMedicalOrderRequest
     * @return
     */
    ResultResponse<BaseMoveResponse<CreatePayMedicalOrderResponse>> medicalInsurancePreSettlement(
            CreatePayMedicalOrderRequest createPayMedicalOrderRequest);

    /**
     * 医保预结算(撤销)
     *
     * @param createPayMedicalOrderRequest
     * @return
     */
    String medicalRevokeorder(CreatePayMedicalOrderRequest createPayMedicalOrderRequest);

    /**
     * 查询医保结算订单
     *
     * @param queryMedicalSettlementOrderRequest
     * @return
     */
    ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> queryMedicalSettlementOrder(
            QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest);

    /**
     * 住院移动支付获取预结算订单号 医保预结算接口(6202)
     *
     * @param requestVo
     * @return
     */
    ResultResponse<Response6202> outpatientYbPayment(RequestVo6202 requestVo);

    /**
     * 获取密卡凭证号
     * @param request
     * @return
     */
    ResultResponse<String> getPayAuthNo(PayAuthNoReqVo request);
}
