package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardVo;
import com.tormeria.hkdhisfront.inhosp.GetInpAdmissionResItems;
import com.tormeria.hkdhisfront.inhosp.GetOrdItemsReq;
import com.tormeria.hkdhisfront.outpatient.FeeDetail;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetIhHospitalOrderItemsResVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.InHospDepositCreateOrderResVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.InHospitalRechargeDetailResVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetIhHospitalOrderItemsReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetInpAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospDepositCreateOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospDepositPayReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospitalRechargeDetailReqVO;

import java.util.List;

/**
 * @Description: 住院缴费相关业务Service
 **/
public interface InHospitalService {

    /**
     * 获取入院列表
     *
     * @param getInpAdmissionReqVO
     * @return GetInpAdmissionResItems
     * @throws InHospitalException
     */
    GetInpAdmissionResItems getInpAdmissionItems(GetInpAdmissionReqVO getInpAdmissionReqVO) throws InHospitalException;

    /**
     * 查询住院充值明细
     *
     * @param inHospitalRechargeDetailReqVo
     * @return InHospitalRechargeDetailResVO
     * @throws InHospitalException
     */
    InHospitalRechargeDetailResVO getRechargeDetail(InHospitalRechargeDetailReqVO inHospitalRechargeDetailReqVo) throws InHospitalException;

    /**
     * 获取账户的患者列表
     *
     * @param getIhHospitalOrderItemsReqVo
     * @return GetIhHospitalOrderItemsResVo
     * @throws InHospitalException
     */
    GetIhHospitalOrderItemsResVo getIhHospitalOrderItems(GetIhHospitalOrderItemsReqVo getIhHospitalOrderItemsReqVo) throws InHospitalException;

    /**
     * 住院号预交金 创建订单
     *
     * @param inHospDepositCreateOrderReqVO
     * @return InHospDepositCreateOrderResVO
     * @throws InHospitalException
     */
    InHospDepositCreateOrderResVO inHospDepositCreateOrder(InHospDepositCreateOrderReqVO inHospDepositCreateOrderReqVO) throws InHospitalException;

    /**
     * 住院号预交金 支付
     *
     * @param inHospDepositPayReqVO
     * @return BaseResponse<String>
     */
    BaseResponse<String> InHospDepositPay(InHospDepositPayReqVO inHospDepositPayReqVO);

    /**
     * 获取缴费指定金额集合
     *
     * @param id
     * @return List<String>
     */
    List<String> getMoneyList(String id);

    /**
     * 获取入院预交订单信息
     *
     * @param orderId
     * @return InHospDepositCreateOrderResVO
     */
    InHospDepositCreateOrderResVO getInHospDepositCreateOrderRes(String orderId);

    /**
     * 根据身份证或者手机号获取住院患者列表
     *
     * @param cardId
     * @return List<InHospitalNumByIdCardVo>
     */
    List<InHospitalNumByIdCardVo> getInHospRecordList(String cardId);

    /**
     * 根据住院号展示对应的项目
     *
     * @param request
     * @return List<FeeDetail>
     */
    List<FeeDetail> getInHospitalFeeList(GetOrdItemsReq request);

}
