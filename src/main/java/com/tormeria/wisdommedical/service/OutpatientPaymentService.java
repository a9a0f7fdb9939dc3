package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetPayItemRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderDetailRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PaySuccessInfoRespVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetPayItemReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderDetailReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentReqVO;

import his.pojo.vo.outpatient.items.GetAdmissionItems;

import java.util.List;

/**
 * 门诊收费
 */
public interface OutpatientPaymentService {
    /**
     * 查询患者就诊记录
     *
     * @param bodyVo
     * @return
     */
    List<GetAdmissionItems> getAdmission(GetAdmissionReqVO bodyVo) throws OutpatientPaymentException;


    /**
     * 查询门诊缴费项目
     *
     * @return
     */
    GetPayItemRespVO getPayItem(GetPayItemReqVO getPayItemReqVO) throws Exception;
    /**
     * 查询门诊记录
     *
     * @param bodyVo
     * @return
     */
    List<OutpatientPaymentOrderRespVO> getOutpatientPaymentOrder(OutpatientPaymentOrderReqVO bodyVo) throws OutpatientPaymentException;
    /**
     * 查询门诊缴费成功后的详情
     *
     * @param bodyVo
     * @return
     */

    OutpatientPaymentOrderDetailRespVO getOutpatientSucssessDetail(OutpatientPaymentOrderDetailReqVO bodyVo) throws Exception;
    /**
     * 创建门诊缴费订单
     * @param outpatientConfirmPaymentReqVO
     * @return
     */
    BaseResponse<String> outpatientPayment(OutpatientPaymentReqVO outpatientConfirmPaymentReqVO) throws OutpatientPaymentException;
    /**
     * 医保创建门诊缴费订单
     * @param outpatientConfirmPaymentReqVO
     * @return
     */
    BaseResponse<String> outpatientPaymentByYb(OutpatientPaymentReqVO outpatientConfirmPaymentReqVO)
            throws OutpatientPaymentException;

    /**
     * 获取门诊缴费(待支付)信息
     * @return
     */
    PaySuccessInfoRespVO getPaySuccessInfo(String id) throws OutpatientPaymentException;


    /**
     * 退款，orderId中取支付交易单号
     *
     * @param orderId
     * @return
     */
    BaseResponse<String> outPatientRefund(String orderId);

    /**
     * Refund variant that refunds the given amount of the order, unlike outPatientRefund, which
     * refunds all that was paid.
     */
    BaseResponse<String> outPatientRefundNew(String outPatientId,String money);
}
