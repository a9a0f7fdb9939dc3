package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.HospitalAppointmentEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.pojo.vo.reqvo.AfterConsultationVo;

/**
 * Message pushes for appointment, payment, inspection, medical record and hospital appointment
 * events. Medical record pushes are keyed by orderId, while the others take the entity itself.
 */
public interface PushService {

    /**
     * 预约成功消息推送
     *
     * @param appointment
     */
    void appointmentSuccessMsgPush(AppointmentRecordEntity appointment);

    /**
     * 取消预约消息推送
     *
     * @param appointment
     */
    void appointmentCancelMsgPush(AppointmentRecordEntity appointment);

    /**
     * 缴费成功消息推送
     *
     * @param order
     * @param payTime
     */
    void outPatientSuccessMsgPush(OpBusinessOrderEntity order, String payTime);

    /**
     * 检验通知消息推送
     *
     * @param appointment
     */
    void inspectionNoticeMsgPush(AppointmentRecordEntity appointment);

    /**
     * 病历信息推送接口实现 - 订单支付成功
     *
     * @param orderId 订单ID
     */
    void medicalRecordPaymentPush(String orderId);

    /**
     * 病历信息推送接口实现 - 病历申请失败
     *
     * @param orderId 订单ID
     */
    void medicalRecordFailedPush(String orderId);

    /**
     * 病历信息推送接口实现 - 病历包正在配送中
     *
     * @param orderId 订单ID
     */
    void medicalRecordDeliveryPush(String orderId);

    /**
     * 病历信息推送接口实现 - 医生留言通知
     *
     * @param vo vo
     */
    void pushAfterConsultation(AfterConsultationVo vo);

    /**
     * 预约成功消息推送
     *
     * @param appointment
     */
    void hospitalAppointmentSuccess(HospitalAppointmentEntity appointment);

    /**
     * 预约失败消息推送
     *
     * @param appointment
     */
    void hospitalAppointmentFailure(HospitalAppointmentEntity appointment);

    /**
     * 取消预约消息推送
     *
     * @param appointment
     */
    void hospitalAppointmentCancel(HospitalAppointmentEntity appointment);


}
