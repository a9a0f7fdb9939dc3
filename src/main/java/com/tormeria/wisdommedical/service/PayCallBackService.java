package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.pojo.YB.OutpatientYbPaymentCallback;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;

import java.util.List;

/**
 * Payment callbacks, one method per business type: day appointment, registration, nucleic acid
 * test, outpatient payment, inpatient deposit and medical record copying. Yb variants handle the
 * insurance channel for the same business.
 */
public interface PayCallBackService {


    /**
     * 预约支付回调
     *
     * @param notify 回调参数
     */
    void dayAppointmentCallBack(ResponseNotifyRestVo notify) throws AppointmentException;

    /**
     * 核酸支付回调
     *
     * @param notify 回调参数
     * @throws AppointmentException e
     */
    void nucleicPayCallBack(ResponseNotifyRestVo notify) throws AppointmentException;

    /**
     * 预约支付Yb回调
     *
     * @param notify 回调参数
     */
    void yBdayAppointment(ResponseNotifyRestVo notify) throws AppointmentException;

    /**
     * 挂号支付回调
     *
     * @param notify 回调参数
     */
    void appointmentCallBack(ResponseNotifyRestVo notify) throws AppointmentException;

    /**
     * 挂号支付回调Yb
     *
     * @param notify 回调参数
     */
    void yBappointment(ResponseNotifyRestVo notify) throws AppointmentException;

    /**
     * 支付平台对账查询
     *
     * @param posId    支付终端号
     * @param tranDate 交易日期
     * @return List<PayPlatformCallBackVoRes>
     */
    List<PayPlatformCallBackVoRes> payPlatformCallBack(String posId, String tranDate);

    /**
     * 门诊缴费回调
     *
     * @param notify 回调参数
     */
    void outpatientPaymentCallBack(ResponseNotifyRestVo notify) throws Exception;
    /**
     * 医保门诊缴费回调
     *
     * @param notify 回调参数
     */
    void outpatientPaymentCallBackByYb(ResponseNotifyRestVo notify) throws Exception;
    /**
     * 住院移动支付回调
     *
     * @param outpatientYbPaymentCallback
     */
    void outpatientYbPaymentCallback(OutpatientYbPaymentCallback outpatientYbPaymentCallback) throws Exception;

    /**
     * 住院预交金支付回调
     *
     * @param notify
     */
    void inHospDepositPayCallBack(ResponseNotifyRestVo notify) throws Exception;

    /**
     * Payment callback for medical record copying; unlike the other callbacks it declares no
     * checked exception.
     */
    void medicalRecordCopyingPayCallBack(ResponseNotifyRestVo notify);
}
