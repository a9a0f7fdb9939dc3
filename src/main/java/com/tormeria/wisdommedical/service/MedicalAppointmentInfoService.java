/*
 * Declares the medical record copy workflow: listing and reading appointment orders, review,
 * sending with a media number and logistics order number, pickup confirmation, package tracking
 * and status changes, then order creation, payment, cancellation, the payment-success notice and
 * note push. Extending MyBatis-Plus IService also gives implementations generic save, query and
 * update operations on MedicalAppointmentInfoEntity. Review, sending, pickup and package changes
 * report an int, while payment, cancellation and note push report a BaseResponse<String>.
 */
package com.tormeria.wisdommedical.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;
import com.tormeria.wisdommedical.model.MedicalRecordPackageEntity;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.MedicalAppointmentInfoReq;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.MedicalRecordReviewReq;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.res.MedicalAppointmentInfoRes;

import java.util.List;

/**
 * 病历复印
 */
public interface MedicalAppointmentInfoService extends IService<MedicalAppointmentInfoEntity> {

    /**
     * 获取病历预约信息
     *
     * @param reqVo
     * @return
     */
    MedicalAppointmentInfoRes getOrderList(MedicalAppointmentInfoReq reqVo);

    /**
     * 获取病历复印详情
     *
     * @param id
     * @return
     */
    MedicalAppointmentInfoEntity getOrderDetails(String id);

    /**
     * 病历复核
     *
     * @param vo
     * @return
     */
    int medicalRecordReview(MedicalRecordReviewReq vo);

    /**
     * 病历复印配送
     *
     * @param id
     * @param mediaNo
     * @param logisticsOrderNo
     * @return
     */
    int medicalRecordsSent(String id, String mediaNo, String logisticsOrderNo);

    /**
     * 确认取件
     *
     * @param id
     * @return
     */
    int confirmPickup(String id);

    /**
     * 跟踪状态查询
     *
     * @return
     */
    List<MedicalRecordPackageEntity> getAllMedicalRecordPackage();

    /**
     * 跟踪状态查询
     *
     * @return
     */
    List<MedicalRecordPackageEntity> getAllMedicalRecordPackageStatus(String id);

    /**
     * 病历包惯状态变更内部服务
     *
     * @param id
     * @return
     */
    int medicalRecordsPackageStatus(String id, String status);

    /**
     * 新增病历包裹
     *
     * @param medicalRecordPackageEntity
     * @return
     */
    int instMedicalRecordPackage(MedicalRecordPackageEntity medicalRecordPackageEntity);

    /**
     * Takes the whole MedicalAppointmentInfoEntity rather than a request VO, so callers fill in
     * the entity themselves. The result is a bare String, not wrapped in BaseResponse like the pay
     * and cancel calls.
     */
    String createMedicalAppointment(MedicalAppointmentInfoEntity appointmentMedicalRecord);

    /**
     * Works from the order id alone and declares no checked exception, so callers read the outcome
     * from the BaseResponse or catch unchecked exceptions.
     */
    BaseResponse<String> payMedicalAppointment(String orderId);


    /**
     * 支付成功后的通知接口
     */
    void medicalRecordsPaidSuccessfully(String outTradeNo, String transactionId);

    /**
     * Like payment, it is keyed by the order id string and reports its outcome through
     * BaseResponse<String> rather than a checked exception.
     */
    BaseResponse<String> cancelOrder(String orderId);


    /**
     * 备注内容推送
     */

    BaseResponse<String> pustNote(String id);

}
