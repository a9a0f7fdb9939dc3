/*
 * Sends a paid or cancelled appointment to the HIS gateway and writes the HIS outcome back to the
 * appointment record, the pay order and an audit row. Cancellation calls the REGISTRATION_CANCEL
 * route first and changes the local record only when HIS answers with success, then sends the
 * cancel message on the task executor. Payment confirmation builds the HIS request from the record
 * and the payment callback, records request and response in a business result row, and then either
 * marks the record paid or writes the failure reason into its remark and throws. Every HIS call
 * carries a fresh snowflake transaction id.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSON;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.gateway.GateWayCommonUtil;
import com.tormeria.wisdommedical.gateway.RouteEnum;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import his.pojo.vo.appoint.PayRegistrationMsg;
import his.pojo.vo.appoint.PayRegistrationReq;
import his.pojo.vo.appoint.PayRegistrationRes;
import his.pojo.vo.base.GatewayRequest;
import his.pojo.vo.base.GatewayResponse;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

/**
 * 预约挂号业务实现
 */
@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    /**
     * The code HIS returns on success. Any other code, including null, counts as a failure, and
     * the HIS message is then passed on in the exception.
     */
    public static final String HIS_SUCCESS = "1";
    /** 支付成功标志（回传 his 的支付信息） */
    public static final String SUCCESS = "Y";
    /** 回传 his 的支付方式，与当日挂号一致 */
    public static final String HIS_PAY_CHANNEL = "HLWYYWXZF";

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;
    @Autowired
    private BusinessResultMapper businessResultMapper;
    /**
     * Each HIS call draws two ids from this worker: one for the request's transactionId and a
     * separate one for the first argument of requestHis, so the two values differ.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private PushService pushService;
    /**
     * The cancel push runs here, off the calling thread, so a slow or failing push cannot undo or
     * delay a cancellation that has already been saved.
     */
    @Autowired
    private TaskExecutor taskExecutor;

    /**
     * 取消挂号：先通知 his 取消，his 成功后挂号记录置为已取消并推送取消消息；
     * his 不通或拒绝时抛出异常，挂号记录不变
     */
    @Override
    public void cancelAppointment(CancelAppointmentVoReq cancelAppointmentVoReq) throws AppointmentException {
        log.info("取消挂号入参：{}", JSON.toJSONString(cancelAppointmentVoReq));
        // Looked up by the system appointment id from the request. A missing record fails here,
        // before anything is sent to HIS.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(cancelAppointmentVoReq.getSysAppointmentId());
        if (null == appointmentRecordEntity) {
            throw new AppointmentException("挂号记录不存在");
        }

        // 取消挂号请求 his
        Map<String, String> body = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so the body is serialized with its keys in this
        // order. Every value comes from the stored record, not from the request.
        body.put("appointId", appointmentRecordEntity.getAppointmentId());
        body.put("sysAppointmentId", appointmentRecordEntity.getSysAppointmentId());
        body.put("cardNo", appointmentRecordEntity.getPatientCardNo());
        body.put("patientId", appointmentRecordEntity.getPatientId());
        body.put("scheduleId", appointmentRecordEntity.getScheduleHisId());
        GatewayRequest<Map<String, String>> gatewayRequest = new GatewayRequest<>();
        gatewayRequest.setBody(body);
        gatewayRequest.setChannel(cancelAppointmentVoReq.getChannelName());
        // The channel code from the request is sent as is, and its display name comes from
        // ChannelEnum.
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(cancelAppointmentVoReq.getChannelName()));
        gatewayRequest.setOrganCode(cancelAppointmentVoReq.getHospitalCode());
        gatewayRequest.setKeyWord("cancelRegistration");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("取消挂号请求his入参：{}", JSON.toJSONString(gatewayRequest));

        // The response payload is read as a plain Object because only its code and msg are
        // checked.
        GatewayResponse<Object> gatewayResponse = new GateWayCommonUtil<Object>().requestHis(String.valueOf(snowflakeIdWorker.nextId()),
                gatewayRequest.getOrganCode(), RouteEnum.REGISTRATION_CANCEL.getValue(), gatewayRequest, Object.class);
        log.info("取消挂号请求his出参：{}", JSON.toJSONString(gatewayResponse));
        // A null response means HIS was not reached. The method throws, and the record keeps its
        // status.
        if (null == gatewayResponse) {
            throw new AppointmentException("请求his不通，取消挂号失败");
        }
        if (!HIS_SUCCESS.equals(gatewayResponse.getCode())) {
            throw new AppointmentException(gatewayResponse.getMsg());
        }

        // his 取消成功，挂号记录置为已取消
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
        // The remark is set to the CANCEL display text, next to the status change, so both
        // describe the same state.
        appointmentRecordEntity.setRemark(AppointmentStatusEnum.CANCEL.getDisplay());
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        // The entity is handed to the push after the update, so the message is built from the
        // already cancelled record.
        taskExecutor.execute(() -> pushService.appointmentCancelMsgPush(appointmentRecordEntity));
    }

    /**
     * 就诊卡的挂号记录，按时间倒序
     */
    @Override
    public List<AppointmentRecordVo> getMyRegistrationList(String cardNo) {
        // The entities are copied property by property into view objects. An empty result gives an
        // empty list.
        List<AppointmentRecordEntity> list = appointmentRecordMapper.selectByPatientCardNo(cardNo);
        return BeanUtil.copyToList(list, AppointmentRecordVo.class);
    }

    /**
     * 预约挂号支付成功后回传 his（REGISTERHT_PAY）。his 确认成功：挂号记录置为已支付并保存收据号、就诊地址，
     * 支付订单保存 his 返回的挂号信息；his 不通或拒绝：失败原因记在挂号记录的备注上并抛出异常（不发起退款）
     */
    @Override
    public void payAppointmentPayToHis(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo,
                                       AppointmentPayorderEntity payOrderEntity) throws AppointmentException {
        // The request is built before the audit row so that the exact serialized request can be
        // stored.
        GatewayRequest<PayRegistrationReq> gatewayRequest = buildRegisterParams(appointmentRecordEntity, responseNotifyRestVo);

        // 保存请求 his 的结果
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        // The audit row is inserted before HIS is called, so the request is on record even if the
        // call throws. It is completed with the response further down.
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(BusinessTypeEnums.PAI_CONFIRM.getValue().byteValue());
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        log.info("预约挂号支付请求his入参：{}", JSON.toJSONString(gatewayRequest));

        GatewayResponse<PayRegistrationRes> gatewayResponse = new GateWayCommonUtil<PayRegistrationRes>().requestHis(String.valueOf(snowflakeIdWorker.nextId()),
                gatewayRequest.getOrganCode(), RouteEnum.REGISTERHT_PAY.getValue(), gatewayRequest, PayRegistrationRes.class);
        log.info("预约挂号支付请求his出参：{}", JSON.toJSONString(gatewayResponse));

        // Error code, message and HIS transaction id are filled only when a response came back.
        // The raw response is serialized on both paths.
        if (null != gatewayResponse) {
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
        }
        businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
        // Status 0 is written on every path, whatever HIS answered.
        businessResultEntity.setStatus((byte) 0);
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);

        // On both failure branches only the remark is changed and saved, so the appointment status
        // stays as it was. The payment is not refunded here, and the exception carries the reason.
        if (null == gatewayResponse) {
            log.error("预约挂号支付 -> 请求his不通");
            appointmentRecordEntity.setRemark("支付成功，请求his不通");
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            throw new AppointmentException("请求his不通");
        }
        if (!HIS_SUCCESS.equals(gatewayResponse.getCode())) {
            log.error("预约挂号 -> his挂号确认失败 err_code:{},msg:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            appointmentRecordEntity.setRemark("支付成功，his挂号确认失败：" + gatewayResponse.getMsg());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            throw new AppointmentException(gatewayResponse.getMsg());
        }

        // his 确认成功，保存 his 返回的挂号信息
        PayRegistrationRes payRegistrationRes = gatewayResponse.getData();
        // The status becomes PAY as soon as HIS answers with success. Receipt id and admission
        // address are copied only when HIS also returned data.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        if (null != payRegistrationRes) {
            appointmentRecordEntity.setReceptId(payRegistrationRes.getReceiptId());
            appointmentRecordEntity.setAdmAddress(payRegistrationRes.getAdmitAddress());
        }
        appointmentRecordEntity.setRemark("支付成功，his挂号确认成功");
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

        // The pay order gets the owner, hospital, channel and patient from the appointment record.
        // The HIS registration data is stored on it as JSON.
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setBusinessByToDay(JSON.toJSONString(payRegistrationRes));
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        // paymentSeq is filled from the record's pay channel code.
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
    }

    /**
     * 预约挂号支付确认的 his 请求参数，与当日挂号的组装方式一致
     */
    private GatewayRequest<PayRegistrationReq> buildRegisterParams(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        // Patient, appointment and schedule come from the record. The fee is the record's
        // payAmount, not an amount from the callback.
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        payRegistrationReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
        payRegistrationReq.setAppointDate(appointmentRecordEntity.getAdmDate());
        payRegistrationReq.setRegFee(appointmentRecordEntity.getPayAmount());
        payRegistrationReq.setPayChannel(HIS_PAY_CHANNEL);
        // flowNo is the payment platform's tradeNo, while the message's orderid below is the
        // callback's outTradeNo, so HIS gets both identifiers.
        payRegistrationReq.setFlowNo(responseNotifyRestVo.getTradeNo());

        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        payRegistrationMsg.setOrderid(responseNotifyRestVo.getOutTradeNo());
        // payment repeats the record's payAmount, and success is always "Y", because this request
        // is only built after a successful payment.
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        payRegistrationMsg.setSuccess(SUCCESS);
        // The pay time from the callback is formatted as yyyy-MM-dd HH:mm:ss.
        payRegistrationMsg.setAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        payRegistrationReq.setRespMsg(payRegistrationMsg);

        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        gatewayRequest.setBody(payRegistrationReq);
        // Channel and organ come from the stored record, because this path has no client request
        // to read them from.
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("PayRegistrationReq");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }
}
