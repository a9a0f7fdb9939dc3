package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.pojo.vo.ResponseRefundNotifyRestVo;

/**
 * 退款回调
 */
public interface RefundCallBackService {

    /**
     * 门诊缴费退款回调
     *
     * @param responseNotifyRestVo 退款回调参数
     */
    void outpatientRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws OutpatientPaymentException;

    /**
     * 住院预交金退款回调
     *
     * @param responseNotifyRestVo 退款回调参数
     */
    void inHospitalRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws InHospitalException;

    /**
     * 预约挂号退号退款回调
     *
     * @param responseNotifyRestVo 退款回调参数
     */
    void appointRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws AppointmentException;

    /**
     * 当日挂号退号退款回调
     *
     * @param responseNotifyRestVo 退款回调参数
     */
    void dayRegistRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws AppointmentException;
}
