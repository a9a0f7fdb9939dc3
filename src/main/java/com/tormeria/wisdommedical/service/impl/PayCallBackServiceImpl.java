/*
 * Handles payment-platform notifications for several kinds of business: same-day, nucleic-test and
 * scheduled registration (each with an insurance variant), outpatient payment (cash and
 * insurance), inpatient deposit top-up, and medical-record copying. Most handlers follow the same
 * path. They look up the business record by the notification's out trade number and record the
 * payment. They persist a "waiting for HIS confirmation" state, then call the hospital HIS through
 * the gateway or front clients. On success they mark the record paid, write a ServicePayBillEntity
 * and push a message on the task executor. On failure they fall back to an automatic refund, a
 * trade cancel or a "fail" deliver notification. State is shared through the mappers' tables,
 * through Redis keys derived from the order numbers, and through snowflake ids used as transaction
 * ids. Persisting the waiting state before any HIS call lets a repeated notification stop at the
 * WAIT_PAY status check instead of confirming twice.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.api.InHospitalClient;
import com.tormeria.api.OutpatientPaymentClient;
import com.tormeria.api.PaymentClient;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.hkdhisfront.api.InHospitalApi;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.hkdhisfront.inhosp.DepositReq;
import com.tormeria.hkdhisfront.inhosp.DepositRes;
import com.tormeria.hkdhisfront.outpatient.ComfirmPayNewReq;
import com.tormeria.hkdhisfront.outpatient.ComfirmPayNewRes;
import com.tormeria.hkdhisfront.payment.DeliverApplyRequest;
import com.tormeria.hkdhisfront.payment.DeliverApplyResponse;
import com.tormeria.hkdhisfront.payment.DeliverNotifyRequest;
import com.tormeria.hkdhisfront.payment.PayCallBackRequest;
import com.tormeria.hkdhisfront.payment.TradeCancelRequest;
import com.tormeria.hkdhisfront.payment.TradeCancelResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.DayAppointRefundCodeEnum;
import com.tormeria.wisdommedical.common.enums.MedicalAppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.PayChannelEnum;
import com.tormeria.wisdommedical.common.enums.ServiceBillTypeEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.common.enums.ServicePayBillStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.OrderTypeEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.gateway.GateWayCommonUtil;
import com.tormeria.wisdommedical.gateway.RouteEnum;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.MedicalAppointmentInfoMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpGuideEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.PaymentHistoryMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.mapper.ServicePayBillMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.InpatientPayorderEntity;
import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpGuideEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.model.PaymentHistory;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.YB.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.OutpatientYbPaymentCallback;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderExtData;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.ResponseRefundNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PaymentCallRepVo;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.service.MedicalService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetUserInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import his.pojo.vo.appoint.PayRegistrationMsg;
import his.pojo.vo.appoint.PayRegistrationReq;
import his.pojo.vo.appoint.PayRegistrationRes;
import his.pojo.vo.base.GatewayRequest;
import his.pojo.vo.base.GatewayResponse;
import his.pojo.vo.outpatient.ComfirmPayYbNewReq;
import his.pojo.vo.outpatient.DetailsUploadResDTO;
import his.pojo.vo.outpatient.HisDetailsUploadReq;
import his.pojo.vo.outpatient.OutpatientYbPaymentResDTO;
import his.pojo.vo.outpatient.respmsg.ComfirmPaySetldetailYbNewReq;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

/**
 * @Description: 支付回调处理
 */
@Service
public class PayCallBackServiceImpl implements PayCallBackService {


    private static final Logger log = LoggerFactory.getLogger(PayCallBackServiceImpl.class);

    /**
     * String codes used against external data. PAY_SUCCESS is parsed into the byte order status of
     * a newly inserted appointment pay order. SUCCESS fills the success flag of the registration
     * payment message sent to HIS. HIS_SUCCESS is the response code that yBdayAppointment treats
     * as a confirmed registration; the other handlers compare against the literal "1" inline.
     */
    public static final String ACCEPT_REQUEST = "0";
    public static final String PAY_SUCCESS = "3";
    public static final String SUCCESS = "Y";
    public static final String HIS_SUCCESS = "1";

    public static final byte TO_BE_PAID = 0;
    public static final byte PAID = 1;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;
    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;
    @Autowired
    private BusinessResultMapper businessResultMapper;
    @Autowired
    private AppointmentService appointmentService;
    @Autowired
    private OutpatientPaymentServiceImpl outpatientPaymentServiceImpl;
    @Autowired
    private PushService pushService;
    @Autowired
    private TaskExecutor taskExecutor;
    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;
    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;
    @Autowired
    private InpatientDepositDetailEntityMapper inpatientDepositDetailEntityMapper;
    @Autowired
    private InpatientPayorderEntityMapper inpatientPayorderEntityMapper;
    @Autowired
    private InHospitalService inHospitalService;
    @Autowired
    private OpGuideEntityMapper opGuideEntityMapper;
    @Autowired
    private OpBusinessOrderDetailEntityMapper opBusinessOrderDetailEntityMapper;
    @Autowired
    private GetUserInfoUtil getUserInfoUtil;
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;
    @Autowired
    private ServicePayBillMapper servicePayBillMapper;
    /**
     * HIS outpatient confirmation client, called by both non-self-settled outpatient callbacks
     * with a ComfirmPayNewReq built by one of the two request builders at the end of the class.
     */
    @Autowired
    private OutpatientPaymentClient outpatientPaymentClient;
    /**
     * Used only by the insurance outpatient callback, first for the HIS details upload and then
     * for the insurance settlement confirmation.
     */
    @Autowired
    private InHospitalApi hospitalApi;
    @Autowired
    private PaymentHistoryMapper paymentHistoryMapper;
    /**
     * Used only by the settlement polling method to query the insurance settlement order
     * repeatedly until its settlement info is complete.
     */
    @Autowired
    MedicalService medicalService;

    //医保提现
    private  final String redisKeyMedicalInsuranceWithdrawal="ybcx";
    //医保缴费明细上传出参
    private  final String redisKeyYbHisPaymentDetails="hisybjfmx";
    //his医院流水号缓存
    private  final String redisKeyHisSerialNo="yylsh";

    /**
     * Cache shared with the flows that create orders. The outpatient callbacks delete the key
     * equal to the out trade number and that number plus "_pay". The insurance callback reads the
     * values stored under the three prefixes above, each concatenated with the out trade number.
     */
    @Autowired
    private JedisCluster jedisCluster;
    /**
     * Payment front client used for deliver apply, trade cancel and deliver notify. Each request's
     * organ code is the area code the callback derives from the department name, or the fixed
     * literal in the record-copying path.
     */
    @Autowired
    private PaymentClient paymentClient;
    /**
     * HIS client for the inpatient deposit top-up; its response code "1" is the only value treated
     * as success by inHospDepositPayCallBack.
     */
    @Autowired
    private InHospitalClient inHospitalClient;
    @Autowired
    private MedicalAppointmentInfoMapper medicalAppointmentInfoMapper;


    /**
     * Same-day registration callback. It verifies the signature, records the payment and moves the
     * appointment to WAIT_HIS_CONFIRM. It then sends the registration payment to HIS on the
     * REGISTERHT_PAY route and logs the request and response in a BusinessResultEntity. If HIS
     * confirms, it stores the receipt, writes a bill and pushes a message. If HIS gives no or a
     * failed response, it requests an automatic full refund, records the refund outcome on the
     * appointment, and throws so the caller sees the failure.
     */
    @Override
    public void dayAppointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("当日挂号支付回调responseNotifyRestVo: " + JSON.toJSONString(responseNotifyRestVo.toString()));
        // The merchant configuration is looked up by the configured merchant code and the
        // registration business system sequence. Its applyKey verifies the notification here, and
        // later signs the refund request and fills the bill's app, apply and service codes. A
        // missing configuration aborts before anything is read or written.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqGH());
        if(null == serviceMerchantConfigEntity){
            throw new AppointmentException("业务配置信息为空，支付回调失败");
        }

        // The notification's fields are turned into a key/value map and checked against applyKey.
        // A mismatch throws before the appointment is loaded, so no pay order or status change is
        // written for a rejected notification.
        Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
        boolean signValid = SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey());
        if (!signValid) {
            throw new AppointmentException("验签失败，支付回调信息可能被篡改");
        }

        // 获取支付回调的流水
        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        // The out trade number is the system appointment id. The record must exist, because the
        // next calls dereference it without a null check.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        // The pay order is saved before the status check, so a late or repeated notification still
        // leaves a pay order row. A resend carrying the same trade number reuses the existing row
        // instead of inserting another.
        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);

        // Only appointments still in WAIT_PAY continue. waitHisConfirm moves the record to
        // WAIT_HIS_CONFIRM before HIS is called, so a second notification for the same appointment
        // returns here without a second HIS request or refund.
        if(AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue()){
            return;
        }
        waitHisConfirm(responseNotifyRestVo,appointmentRecordEntity);

        // =====回传支付信息给his对账=======
        GatewayRequest<PayRegistrationReq> gatewayRequest = buildDayRegisterParams(appointmentRecordEntity,responseNotifyRestVo);

        // 待确认he的请求结果
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        // The result entity is inserted before the HIS call, so the outgoing request is kept even
        // if the call never returns. The same object is then updated after the call, which depends
        // on it keeping the primary key from this insert.
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        log.info("当日挂号支付请求his入参================-^.^-："+JSON.toJSONString(gatewayRequest));

        // A fresh snowflake id is passed as the call's own transaction id, separate from the one
        // already inside the request. A null return is the only signal used here for "HIS
        // unreachable".
        GatewayResponse<PayRegistrationRes> dayRegisterGatewayRes = new GateWayCommonUtil<PayRegistrationRes>().requestHis(String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(),
                RouteEnum.REGISTERHT_PAY.getValue(), gatewayRequest, PayRegistrationRes.class);
        log.info("当日挂号支付请求his出参================-^.^-："+JSON.toJSONString(dayRegisterGatewayRes));

        // Error code, message and transaction id are copied only when a response exists. The
        // serialized response is stored in both cases, so the row records a missing reply as well.
        if(null != dayRegisterGatewayRes){
            businessResultEntity.setErrorCode(dayRegisterGatewayRes.getErrCode());
            businessResultEntity.setErrorMsg(dayRegisterGatewayRes.getMsg());
            businessResultEntity.setTransationId(dayRegisterGatewayRes.getTransactionId());
        }
        businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterGatewayRes));
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        // If HIS did not answer, a full refund is requested. Worked example: a refund response
        // code of "1" sets LAUNCH_AUTO_REFUND with the plain remark. Any other code sets
        // LAUNCH_AUTO_REFUND_FAIL and appends that status's display text to the remark. The record
        // is saved, then the remark is thrown as the exception message.
        if (null == dayRegisterGatewayRes) {
            log.error("当日挂号支付 dayRegister -> 请求his不通,退款");
            //自动退款
            BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo, serviceMerchantConfigEntity);
            if("1".equals(baseResponse.getCode())){
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                appointmentRecordEntity.setRemark("请求his不通,退款");
            }else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark("请求his不通，退款"+AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            throw new AppointmentException(appointmentRecordEntity.getRemark());
        }else if (!"1".equals(dayRegisterGatewayRes.getCode())) {
            // The HIS error code is parsed as an int to look up the refund remark in
            // DayAppointRefundCodeEnum. A null or non-numeric errCode makes parseInt throw
            // NumberFormatException here, before any refund is attempted.
            String remark = DayAppointRefundCodeEnum.getDisplay(Integer.parseInt(dayRegisterGatewayRes.getErrCode()));
            //自动退款
            BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo, serviceMerchantConfigEntity);
            if("1".equals(baseResponse.getCode())){
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                appointmentRecordEntity.setRemark(remark);
            }else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark(remark+AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            log.error("当日挂号 dayRegister -> his挂号失败 err_code:{},mag:{}",dayRegisterGatewayRes.getErrCode(),dayRegisterGatewayRes.getMsg());
            // The exception carries HIS's own message, while the stored remark carries the enum
            // text, so the caller and the record may show different wording.
            throw new AppointmentException(dayRegisterGatewayRes.getMsg());
        }else {
            // 对his响应的挂号信息处理
            PayRegistrationRes dayRegisterRes = dayRegisterGatewayRes.getData();
            updateHisReturnMsg(appointmentRecordEntity, dayRegisterRes);
            // 保存账单信息
            updateAppointmentPayorder(appointmentRecordEntity, payOrderEntity, dayRegisterRes);

            // The bill row combines notification data (channel, times, trade numbers, amounts)
            // with merchant configuration. Worked example for the service code: appCode "A",
            // organName "B" and bizSysSeq "C" give "A_B_C".
            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
            servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
            servicePayBillEntity.setOrganId(appointmentRecordEntity.getHospitalCode());
            servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
            servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
            servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
            servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
            servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
            // The notification's total amount is a BigDecimal converted to double, and the same
            // value fills both the order and deal amounts.
            servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode()+"_"+serviceMerchantConfigEntity.getOrganName()+"_"+serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);
            // The push is handed to the injected executor as the last step, after every database
            // write. The lambda captures the appointment entity as it stands after the HIS update.
            taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
        }
    }

    /**
     * Nucleic-test registration callback. Signature check, pay-order save, status guard, refund
     * handling and bill writing are the same as in dayAppointmentCallBack. It differs in three
     * ways: HIS is called on the OUT_PAY route with a ComfirmPayNewReq; the success path stores
     * the HIS response on the pay order only; and the appointment gets just the PAY status and
     * remark, with no receipt or address.
     */
    @Override
    public void nucleicPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("核酸挂号支付回调responseNotifyRestVo: " + JSON.toJSONString(responseNotifyRestVo.toString()));
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqGH());
        if(null == serviceMerchantConfigEntity){
            throw new AppointmentException("业务配置信息为空，支付回调失败");
        }

        Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
        boolean signValid = SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey());
        if (!signValid) {
            throw new AppointmentException("验签失败，支付回调信息可能被篡改");
        }

        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);

        if(AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue()){
            return;
        }
        waitHisConfirm(responseNotifyRestVo,appointmentRecordEntity);
        // =====回传支付信息给his对账=======
        GatewayRequest<ComfirmPayNewReq> gatewayRequest = buildDayNucleicRegisterParams(appointmentRecordEntity,responseNotifyRestVo);
        log.info("核酸缴费挂号支付请求his入参："+JSON.toJSONString(gatewayRequest));
        // 待确认he的请求结果
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);

        log.info("======>调用his接口begin");
        GatewayResponse<ComfirmPayNewRes> dayRegisterGatewayRes = new GateWayCommonUtil<ComfirmPayNewRes>().requestHis(String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(),
                RouteEnum.OUT_PAY.getValue(), gatewayRequest, ComfirmPayNewRes.class);
        log.info("======>调用his接口end" + JSON.toJSONString(dayRegisterGatewayRes));
        log.info("核酸缴费挂号支付请求his出参："+JSON.toJSONString(dayRegisterGatewayRes));
        if(null != dayRegisterGatewayRes){
            businessResultEntity.setErrorCode(dayRegisterGatewayRes.getErrCode());
            businessResultEntity.setErrorMsg(dayRegisterGatewayRes.getMsg());
            businessResultEntity.setTransationId(dayRegisterGatewayRes.getTransactionId());
        }
        businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterGatewayRes));
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        // Failure handling matches the same-day callback: a full refund, a status chosen from the
        // refund response code, a saved record, then an exception.
        if (null == dayRegisterGatewayRes) {
            log.error("当日挂号支付 dayRegister -> 请求his不通,退款");
            //自动退款
            BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo, serviceMerchantConfigEntity);
            if("1".equals(baseResponse.getCode())){
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                appointmentRecordEntity.setRemark("请求his不通,退款");
            }else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark("请求his不通，退款"+AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            throw new AppointmentException(appointmentRecordEntity.getRemark());
        }else if (!"1".equals(dayRegisterGatewayRes.getCode())) {
            // As in the same-day path, errCode must be numeric for the enum lookup to run, and
            // that lookup happens before the refund request.
            String remark = DayAppointRefundCodeEnum.getDisplay(Integer.parseInt(dayRegisterGatewayRes.getErrCode()));
            //自动退款
            BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo, serviceMerchantConfigEntity);
            if("1".equals(baseResponse.getCode())){
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                appointmentRecordEntity.setRemark(remark);
            }else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark(remark+AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            log.error("当日挂号 dayRegister -> his挂号失败 err_code:{},mag:{}",dayRegisterGatewayRes.getErrCode(),dayRegisterGatewayRes.getMsg());
            throw new AppointmentException(dayRegisterGatewayRes.getMsg());
        }else {
            // 对his响应的挂号信息处理
            ComfirmPayNewRes data = dayRegisterGatewayRes.getData();
            // ComfirmPayNewRes has no receipt fields read here, so only status and remark change
            // on the appointment; the raw response is kept on the pay order next.
            updateHisReturnMsgNew(appointmentRecordEntity);
            // 保存账单信息
            updateAppointmentPayorderNew(appointmentRecordEntity, payOrderEntity, data);

            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
            servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
            servicePayBillEntity.setOrganId(appointmentRecordEntity.getHospitalCode());
            servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
            servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
            servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
            servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
            servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
            servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode()+"_"+serviceMerchantConfigEntity.getOrganName()+"_"+serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);
            taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
        }
    }

    /**
     * Copies user, hospital, channel and patient from the appointment onto the pay order and
     * stores the HIS response serialized as JSON. The payment sequence is the pay channel code
     * that waitHisConfirm copied from the notification, so it must run after waitHisConfirm.
     */
    private void updateAppointmentPayorderNew(AppointmentRecordEntity appointmentRecordEntity, AppointmentPayorderEntity payOrderEntity, ComfirmPayNewRes data) {
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setBusinessByToDay(JSON.toJSONString(data));
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
    }

    /**
     * Marks the appointment PAY with the success remark and saves it with a selective update,
     * leaving fields not set on the entity untouched in the database.
     */
    private void updateHisReturnMsgNew(AppointmentRecordEntity appointmentRecordEntity) {
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setRemark("支付成功，his挂号确认成功");
        log.info("当日挂号支付保存his返回receiptId订单:"+JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * Fills the gateway envelope: a fixed keyword, the channel display name looked up from the
     * appointment's channel code, the configured organ code, and a new snowflake transaction id.
     */
    private GatewayRequest<ComfirmPayNewReq> buildDayNucleicRegisterParams(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        GatewayRequest<ComfirmPayNewReq> gatewayRequest = new GatewayRequest<>();
        gatewayRequest.setKeyWord("comfirmPayNew");
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(comfirmPayNewReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Insurance same-day registration callback. It follows the same-day flow on the
     * DAY_REGISTERHT_PAY route, with both failure cases merged into one branch. The merchant
     * configuration is loaded only in that branch, for signing the refund. The bill row leaves out
     * the app, work-service, apply and service codes set by the other registration callbacks.
     */
    @Override
    public void yBdayAppointment(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("当日挂号医保支付回调responseNotifyRestVo: " + JSON.toJSONString(responseNotifyRestVo.toString()));

        // 获取支付回调的流水
        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);

        if (AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue()) {
            return;
        }

        waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);

        // =====回传支付信息给his对账=======
        GatewayRequest<PayRegistrationReq> gatewayRequest = buildDayRegisterParams(appointmentRecordEntity, responseNotifyRestVo);

        // 待确认he的请求结果
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        log.info("当日挂号支付请求his入参："+JSON.toJSONString(gatewayRequest));

        GatewayResponse<PayRegistrationRes> dayRegisterGatewayRes = new GateWayCommonUtil<PayRegistrationRes>().requestHis(String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(),
                RouteEnum.DAY_REGISTERHT_PAY.getValue(), gatewayRequest, PayRegistrationRes.class);
        log.info("当日挂号支付请求his出参："+JSON.toJSONString(dayRegisterGatewayRes));
        if (null != dayRegisterGatewayRes) {
            businessResultEntity.setErrorCode(dayRegisterGatewayRes.getErrCode());
            businessResultEntity.setErrorMsg(dayRegisterGatewayRes.getMsg());
            businessResultEntity.setTransationId(dayRegisterGatewayRes.getTransactionId());
        }
        businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterGatewayRes));
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        // Worked example of the merged condition. A null response gives the fixed "unreachable"
        // remark. A response with code "0" and errCode "12" gives
        // DayAppointRefundCodeEnum.getDisplay(12). In both cases a refund is requested and the
        // method throws.
        if (null == dayRegisterGatewayRes || !HIS_SUCCESS.equals(dayRegisterGatewayRes.getCode())) {
            String remark = null == dayRegisterGatewayRes ? "请求his不通,退款" : DayAppointRefundCodeEnum.getDisplay(Integer.parseInt(dayRegisterGatewayRes.getErrCode()));
            //自动退款
            BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo,
                    serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH()));
            // refunded selects both the status enum and the remark suffix. A failed refund appends
            // LAUNCH_AUTO_REFUND_FAIL's display text to the remark, matching the separate branches
            // of the other callbacks.
            boolean refunded = "1".equals(baseResponse.getCode());
            appointmentRecordEntity.setAppointStatus((refunded ? AppointmentStatusEnum.LAUNCH_AUTO_REFUND : AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL).getValue());
            appointmentRecordEntity.setRemark(refunded ? remark : remark + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            throw new AppointmentException(appointmentRecordEntity.getRemark());
        }
            // 对his响应的挂号信息处理
            PayRegistrationRes dayRegisterRes = dayRegisterGatewayRes.getData();
            updateHisReturnMsg(appointmentRecordEntity, dayRegisterRes);
            // 保存账单信息
            updateAppointmentPayorder(appointmentRecordEntity, payOrderEntity, dayRegisterRes);

            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
            servicePayBillEntity.setOrganId(appointmentRecordEntity.getHospitalCode());
            servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
            servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
            servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
            servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
            servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
            servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);
            taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
    }

    /**
     * Builds and signs a full refund request. Total and refund amounts both come from the
     * appointment's payAmount, so the whole payment is returned. The original deal trade number
     * comes from the notification and the out trade number from the appointment. The signature map
     * is taken after every other field is set and before setSign, so a field added after
     * createSign would not be covered by the signature.
     */
    private BaseResponse<String> appointRefund(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo, ServiceMerchantConfigEntity serviceMerchantConfigEntity) {
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        // A fresh nonce per request, included in the signed map along with the other fields.
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        requestRefundOrderVoReq.setSign(sign);
        log.info("当日挂号自动退款请求参数为:{}",JSON.toJSONString(requestRefundOrderVoReq));
        return refund(requestRefundOrderVoReq);
    }

    /**
     * Posts the request as JSON to the configured refund URL and maps the reply into BaseResponse.
     * Any exception, whether network, parse or otherwise, becomes BaseResponse.error with the
     * message, so callers never see a throw from here; they only check whether the code is "1".
     */
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(requestRefundOrderVoReq));
            return JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
        } catch (Exception e) {
            log.error("退款请求失败，原因是:{}",e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * 保存初次的AppointmentPayorder
     *
     * @param responseNotifyRestVo
     * @param appointmentRecordEntity
     * @return
     */
    private AppointmentPayorderEntity saveAppointmentPayorder(ResponseNotifyRestVo responseNotifyRestVo,
        AppointmentRecordEntity appointmentRecordEntity) {
        // 支付平台重发的同一笔通知：沿用已保存的支付单，不再新增
        AppointmentPayorderEntity payOrderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        // Reuse needs both an existing pay order for the appointment and a matching pay bill
        // number. Worked example: two notifications with trade number T1 give one row. A later
        // notification with T2 fails the equality and inserts a second row for the same
        // appointment.
        if (null != payOrderEntity && Objects.equals(payOrderEntity.getPayBillNo(), responseNotifyRestVo.getTradeNo())) {
            return payOrderEntity;
        }
        // The new row takes server time as payment time, not the notification's pay time. Its
        // status is PAY_SUCCESS parsed to a byte, its amount is the appointment's payAmount rather
        // than the notified total, and its own biz deal sequence is a new snowflake id.
        payOrderEntity = new AppointmentPayorderEntity();
        payOrderEntity.setDealSeq(responseNotifyRestVo.getDealTradeNo());
        payOrderEntity.setMerchantId(responseNotifyRestVo.getMchId());
        payOrderEntity.setBizSysSeq("ZHJYGH");
        payOrderEntity.setPaymentTime(DateUtils.getCurrentDate());
        payOrderEntity.setPayBillNo(responseNotifyRestVo.getTradeNo());
        payOrderEntity.setOrderStatus(new Byte(PAY_SUCCESS));
        payOrderEntity.setDealMoney(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payOrderEntity.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        payOrderEntity.setBizDealSeq(String.valueOf(snowflakeIdWorker.nextId()));
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        appointmentPayOrderMapper.insertSelective(payOrderEntity);
        return payOrderEntity;
    }

    /**
     * Called only after HIS confirms. It writes the serialized registration response and the
     * patient and channel identifiers onto the pay order saved at the start of the callback.
     */
    private void updateAppointmentPayorder(AppointmentRecordEntity appointmentRecordEntity,
        AppointmentPayorderEntity payOrderEntity, PayRegistrationRes dayRegisterRes) {
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setBusinessByToDay(JSON.toJSONString(dayRegisterRes));
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
    }

    /**
     * The HIS receipt id is stored as both the appointment id and the receipt id, replacing the
     * appointment id that was sent to HIS as appointId. dayRegisterRes must be non-null; it is
     * dereferenced directly.
     */
    private void updateHisReturnMsg(AppointmentRecordEntity appointmentRecordEntity, PayRegistrationRes dayRegisterRes) {
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setAppointmentId(dayRegisterRes.getReceiptId());
        appointmentRecordEntity.setReceptId(dayRegisterRes.getReceiptId());
        appointmentRecordEntity.setAdmAddress(dayRegisterRes.getAdmitAddress());
        appointmentRecordEntity.setRemark("支付成功，his挂号确认成功");
        log.info("当日挂号支付保存his返回receiptId订单:"+JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * 设置待his确认字段
     * @param responseNotifyRestVo
     * @param appointmentRecordEntity
     */
    private void waitHisConfirm(ResponseNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {

        // The pay time uses the same "yyyy-MM-dd HH:mm:ss" pattern as the accdate later sent to
        // HIS. The channel is stored twice: its display name and its raw code, which appointRefund
        // later uses as the refund pay channel.
        appointmentRecordEntity.setPayAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        appointmentRecordEntity.setPayTransationId(responseNotifyRestVo.getTradeNo());
        appointmentRecordEntity.setPayChannel(PayChannelEnum.getDisplay(responseNotifyRestVo.getPayChannel()));
        appointmentRecordEntity.setPayChannelCode(responseNotifyRestVo.getPayChannel());

        // This status is persisted before HIS is contacted. A crash or timeout during the HIS call
        // therefore leaves WAIT_HIS_CONFIRM instead of WAIT_PAY, which makes later duplicate
        // notifications stop at the callers' status guard.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue());
        appointmentRecordEntity.setRemark(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getDisplay());
        log.info("预约挂号支付成功，待his确认：" + JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * Builds the registration payment request. Patient, schedule, fee and appointment id come from
     * the appointment; the flow number and the embedded payment message come from the
     * notification. The envelope's organ code is the appointment's hospital code, and the request
     * gets its own snowflake transaction id.
     */
    private GatewayRequest<PayRegistrationReq> buildDayRegisterParams(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        // The pay channel sent to HIS is a fixed literal, not the channel reported in the
        // notification.
        payRegistrationReq.setPayChannel("HLWYYWXZF");
        payRegistrationReq.setFlowNo(responseNotifyRestVo.getTradeNo());
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
        payRegistrationReq.setRegFee(appointmentRecordEntity.getPayAmount());

        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        // The message's order id is the out trade number, which equals the system appointment id
        // used to load the record.
        payRegistrationMsg.setOrderid(responseNotifyRestVo.getOutTradeNo());
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        payRegistrationMsg.setSuccess(SUCCESS);
        payRegistrationMsg.setAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        payRegistrationReq.setRespMsg(payRegistrationMsg);

        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("PayRegistrationReq");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Variant of the registration request built from a PaymentCallRepVo. The appoint id is the
     * system appointment id, the fee message order id is the repVo's pay flow number, and the pay
     * channel is the display name stored on the appointment. The message carries no accounting
     * date and the envelope no channel name.
     */
    private GatewayRequest<PayRegistrationReq> appointRegisGateway(AppointmentRecordEntity appointmentRecordEntity, PaymentCallRepVo repVo) {
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
        payRegistrationReq.setAppointId(appointmentRecordEntity.getSysAppointmentId());
        payRegistrationReq.setRegFee(appointmentRecordEntity.getPayAmount());
        payRegistrationReq.setAppointDate(appointmentRecordEntity.getAdmDate());
        payRegistrationReq.setPayChannel(appointmentRecordEntity.getPayChannel());
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        payRegistrationMsg.setOrderid(repVo.getPayFlowNo());
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        payRegistrationMsg.setSuccess(SUCCESS);
        payRegistrationReq.setRespMsg(payRegistrationMsg);
        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("buildnewDayRegisterParams");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Scheduled registration callback. There is no local merchant lookup or signature check here.
     * After the pay order save, the status guard and waitHisConfirm, the HIS confirmation is
     * delegated to appointmentService.payAppointmentPayToHis with the appointment, the
     * notification and the pay order. If that call throws, the bill row and the push below are
     * skipped.
     */
    @Override
    public void appointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("预约挂号支付回调responseNotifyRestVo: " + responseNotifyRestVo.toString());
        // 获取支付回调的流水
        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        log.info("支付成功------>{}", sysAppointmentId);
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        log.info("支付成功------>{}", appointmentRecordEntity);
        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);
        log.info("保存支付信息================>END-^.^-" + JSONObject.toJSONString(payOrderEntity));
        if(AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue()){
            return;
        }
        waitHisConfirm(responseNotifyRestVo,appointmentRecordEntity);
        log.info("预约挂号his支付确认================>BEGIN-^.^-");
        // =====回传支付信息给his对账=======
        appointmentService.payAppointmentPayToHis(appointmentRecordEntity, responseNotifyRestVo, payOrderEntity);
        log.info("预约挂号his支付确认================>END-^.^-");

        log.info("生成账单信息================>BEGIN-^.^-");
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
        // The work-service and service codes are fixed literals, the apply code is an empty
        // string, and the app code comes from configuration, since no merchant configuration is
        // loaded in this flow.
        servicePayBillEntity.setAppCode(propertiesConstant.getAppCode());
        servicePayBillEntity.setOrganId(appointmentRecordEntity.getHospitalCode());
        servicePayBillEntity.setWorkServiceCode("预约挂号");
        servicePayBillEntity.setApplyCode("");
        servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
        servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
        servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
        servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
        servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
        servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setServiceCode("预约挂号");
        servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        servicePayBillMapper.insertSelective(servicePayBillEntity);

        log.info("预约挂号回调结束================>END-^.^-");
        // The push runs after the bill insert, so it goes out only when HIS confirmation and bill
        // writing both completed without throwing.
        taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
    }

    /**
     * Insurance scheduled registration callback. It matches appointmentCallBack but writes a bill
     * row without app, work-service, apply or service codes.
     */
    @Override
    public void yBappointment(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("预约挂号支付回调responseNotifyRestVo: " + responseNotifyRestVo.toString());
        // 获取支付回调的流水
        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        log.info("支付成功------>{}", sysAppointmentId);
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        log.info("支付成功------>{}", appointmentRecordEntity);
        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);
        if(AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue()){
            return;
        }
        waitHisConfirm(responseNotifyRestVo,appointmentRecordEntity);
        appointmentService.payAppointmentPayToHis(appointmentRecordEntity, responseNotifyRestVo, payOrderEntity);
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
        servicePayBillEntity.setOrganId(appointmentRecordEntity.getHospitalCode());
        servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
        servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
        servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
        servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
        servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
        servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        servicePayBillMapper.insertSelective(servicePayBillEntity);
        taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
    }

    /**
     * Direct query of appointments by pay terminal id and transaction date, restricted to the
     * configured organ code; no other filtering is done here.
     */
    @Override
    public List<PayPlatformCallBackVoRes> payPlatformCallBack(String posId, String tranDate) {
        return appointmentRecordMapper.selectByPayPosIdAndDate(posId, tranDate, propertiesConstant.getOrganCode());
    }

    /**
     * Cash outpatient payment callback. It asks the payment front to accept delivery of the trade,
     * cancelling the trade if delivery is refused, and records the payment. It moves the business
     * order to WAIT_CONFIRM and confirms the charge with HIS. It then sends a success or fail
     * deliver notification, writes a guide and a bill, and clears the order's cache keys. Any
     * failure is reported by throwing.
     */
    @Override
    public void outpatientPaymentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws Exception {
        log.info("缴费支付回调responseNotifyRestVo: " + responseNotifyRestVo.toString());
        String outPatientId = responseNotifyRestVo.getOutTradeNo();
        // A missing business order throws before any external call, so the payment front is never
        // asked to deliver or cancel for an unknown order.
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        if (Objects.isNull(opBusinessOrderEntity)) {
            throw new OutpatientPaymentException("门诊缴费业务订单不存在，支付回调失败");
        }
        // The recharge order is found by out-patient id plus the PAYMENT_ORDER type as a string.
        // It must exist, because its pay bill number is read below without a check.
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientAndOrderType(outPatientId, OrderTypeEnum.PAYMENT_ORDER.getValue().toString());

        //根据his多院区配置的指定参数进行交货申请
        String areaCode = opBusinessOrderEntity.getDeptName().contains("洛龙") ? "LLYQ" : "YBB";
        FrontRequest<DeliverApplyRequest> request = new FrontRequest<>();
        request.setOrganCode(areaCode);
        String attach = responseNotifyRestVo.getAttach();

        // The notification's attach field is JSON carrying the pay list forwarded to deliver apply
        // and the tranNo used to cancel the trade.
        PayCallBackRequest payCallBackRequest = JSON.parseObject(attach, new TypeReference<PayCallBackRequest>() {
        });
        // Delivery is requested for the recharge order's pay bill number, not the notification's
        // trade number.
        request.setBody(DeliverApplyRequest.builder().tradeNo( opRechargePaymentOrderEntity.getPayBillNo()).payList(payCallBackRequest.getPayList()).build());
        FrontResponse<DeliverApplyResponse> deliverApplyResponseFrontResponse = paymentClient.deliverApply(request);
        // On a failed deliver apply the trade is cancelled and nothing is persisted. Both outcomes
        // throw, and the exception type tells them apart: OutpatientPaymentException when the
        // cancel succeeded, AppointmentException when the cancel also failed.
        if (Objects.isNull(deliverApplyResponseFrontResponse) || !"1".equals(deliverApplyResponseFrontResponse.getCode())) {
            log.error("调用源启支付-交货申请接口失败{}",JSON.toJSONString(deliverApplyResponseFrontResponse));
            FrontRequest<TradeCancelRequest> cancelRequestFrontRequest = new FrontRequest<>();
            cancelRequestFrontRequest.setOrganCode(areaCode);
            cancelRequestFrontRequest.setBody(TradeCancelRequest.builder().orgTranNo(payCallBackRequest.getTranNo()).cancelReason("交货申请失败").build());
            FrontResponse<TradeCancelResponse> tradeCancelResponseFrontResponse = paymentClient.tradeCancel(cancelRequestFrontRequest);

            if (!Objects.isNull(tradeCancelResponseFrontResponse) && "1".equals(tradeCancelResponseFrontResponse.getCode())){
                throw new OutpatientPaymentException("交货申请失败");
            }
            log.error("调用源启支付-交易撤销接口失败{}",JSON.toJSONString(tradeCancelResponseFrontResponse));
            throw new AppointmentException("交易撤销失败");
        }else {
            log.info("交货申请成功，返回参数：{}",JSON.toJSONString(deliverApplyResponseFrontResponse));
        }


        // The pay status is written as 1, together with the bank trade number, pay time, merchant
        // and deal sequence from the notification, before HIS is contacted.
        opRechargePaymentOrderEntity.setPayStatus((byte) 1);
        opRechargePaymentOrderEntity.setBankTradeNo(responseNotifyRestVo.getTradeNo());
        opRechargePaymentOrderEntity.setPaymentTime(responseNotifyRestVo.getPayTime());
        opRechargePaymentOrderEntity.setMerchantId(responseNotifyRestVo.getMchId());
        opRechargePaymentOrderEntity.setUpdateTime(new Date());
        opRechargePaymentOrderEntity.setDealSeq(responseNotifyRestVo.getDealTradeNo());
        opRechargePaymentOrderEntity.setRemark("已支付");
        log.info("更新支付信息，参数为opRechargePaymentOrderEntity：{}", opRechargePaymentOrderEntity);
        opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);

        // The business order is saved as WAIT_CONFIRM before the HIS call, so if that call fails
        // the order remains visibly paid but unconfirmed.
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
        opBusinessOrderEntity.setPayTime(responseNotifyRestVo.getPayTime());
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

        FrontRequest<ComfirmPayNewReq> frontRequest = buildComfirmPayNewReq(opBusinessOrderEntity, opRechargePaymentOrderEntity, responseNotifyRestVo);
        log.info("调用his门诊缴费支付入参->{}", JSON.toJSONString(frontRequest, SerializerFeature.WriteMapNullValue));

        FrontResponse<ComfirmPayNewRes> frontResponse = outpatientPaymentClient.comfirmPayNew(frontRequest);
        log.info("调用his门诊缴费支付出参->{}", JSON.toJSONString(frontResponse, SerializerFeature.WriteMapNullValue));
        // A null response or any code other than "1" sends a "fail" deliver notification and
        // stores HIS's message as the remark, or null when there was no response. It then throws.
        // The recharge order stays paid and the business order stays WAIT_CONFIRM.
        if (Objects.isNull(frontResponse) || !"1".equals(frontResponse.getCode())) {
            log.error("调用his门诊缴费确认失败，his接口返回为空");
            deliverNotify(areaCode,opRechargePaymentOrderEntity.getPayBillNo(),opBusinessOrderEntity.getOutPatientId(),opBusinessOrderEntity.getAdmId(),"fail");
            opBusinessOrderEntity.setRemark(Objects.isNull(frontResponse) ? null : frontResponse.getMessage());
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
            throw new OutpatientPaymentException("his门诊缴费支付失败");
        }
        // The "success" deliver notification goes out before the guide, receipt and bill are
        // stored. A later failure in this method therefore does not retract it.
        deliverNotify(areaCode,opRechargePaymentOrderEntity.getPayBillNo(),opBusinessOrderEntity.getOutPatientId(),opBusinessOrderEntity.getAdmId(),"success");
        // A guide row is stored only when HIS returned a non-blank remark; that remark becomes the
        // guide text.
        if (StrUtil.isNotBlank(frontResponse.getBody().getRemark())) {
            opGuideEntityMapper.insertSelective(buildOpGuideEntity(opBusinessOrderEntity, frontResponse));
        }
        ComfirmPayNewRes comfirmPayNewRes = frontResponse.getBody();
        String receiptId = comfirmPayNewRes.getReceiptId();
        opBusinessOrderEntity.setReceiptId(receiptId);
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.PAID.getValue());
        opBusinessOrderEntity.setPayTime(responseNotifyRestVo.getPayTime());
        opBusinessOrderEntity.setRemark("已支付");
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        // The pay time is formatted as a full date-time string for the message, and the push is
        // queued after the business order is marked PAID.
        taskExecutor.execute(() -> pushService.outPatientSuccessMsgPush(opBusinessOrderEntity,
            DateUtils.dateToFullString(responseNotifyRestVo.getPayTime())));

        log.info("生成账单信息================>BEGIN-^.^");
        // The bill row uses the configured outpatient sequence for the work-service, apply and
        // service codes, and the configured organ code instead of the order's.
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
        servicePayBillEntity.setAppCode(propertiesConstant.getAppCode());
        servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
        servicePayBillEntity.setWorkServiceCode(propertiesConstant.getBizSysSeqJF());
        servicePayBillEntity.setApplyCode(propertiesConstant.getBizSysSeqJF());
        servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
        servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
        servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
        servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
        servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
        servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setServiceCode(propertiesConstant.getBizSysSeqJF());
        servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        servicePayBillMapper.insertSelective(servicePayBillEntity);

        // Both cache keys are removed only at the very end, so they survive whenever any earlier
        // step throws.
        jedisCluster.del(responseNotifyRestVo.getOutTradeNo());
        jedisCluster.del(responseNotifyRestVo.getOutTradeNo() + "_pay");

        log.info("生成账单信息======回调结束=====>END-^v^");
    }

    /**
     * Insurance variant of the outpatient callback. The flow, failure handling and bill are the
     * same, but HIS gets the insurance request from buildComfirmPayNewReqByYb and the HIS receipt
     * id is not stored on the business order.
     */
    @Override
    public void outpatientPaymentCallBackByYb(ResponseNotifyRestVo responseNotifyRestVo) throws Exception {
        log.info("医保缴费支付回调responseNotifyRestVo: " + responseNotifyRestVo.toString());
        String outPatientId = responseNotifyRestVo.getOutTradeNo();
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        if (Objects.isNull(opBusinessOrderEntity)) {
            throw new OutpatientPaymentException("医保门诊缴费业务订单不存在，支付回调失败");
        }
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientAndOrderType(outPatientId, OrderTypeEnum.PAYMENT_ORDER.getValue().toString());

        //根据his多院区配置的指定参数进行交货申请
        String areaCode = opBusinessOrderEntity.getDeptName().contains("洛龙") ? "LLYQ" : "YBB";
        FrontRequest<DeliverApplyRequest> request = new FrontRequest<>();
        request.setOrganCode(areaCode);
        String attach = responseNotifyRestVo.getAttach();

        PayCallBackRequest payCallBackRequest = JSON.parseObject(attach, new TypeReference<PayCallBackRequest>() {
        });
        request.setBody(DeliverApplyRequest.builder().tradeNo( opRechargePaymentOrderEntity.getPayBillNo()).payList(payCallBackRequest.getPayList()).build());
        FrontResponse<DeliverApplyResponse> deliverApplyResponseFrontResponse = paymentClient.deliverApply(request);
        if (Objects.isNull(deliverApplyResponseFrontResponse) || !"1".equals(deliverApplyResponseFrontResponse.getCode())) {
            log.error("调用源启支付-交货申请接口失败{}",JSON.toJSONString(deliverApplyResponseFrontResponse));
            FrontRequest<TradeCancelRequest> cancelRequestFrontRequest = new FrontRequest<>();
            cancelRequestFrontRequest.setOrganCode(areaCode);
            cancelRequestFrontRequest.setBody(TradeCancelRequest.builder().orgTranNo(payCallBackRequest.getTranNo()).cancelReason("交货申请失败").build());
            FrontResponse<TradeCancelResponse> tradeCancelResponseFrontResponse = paymentClient.tradeCancel(cancelRequestFrontRequest);

            if (!Objects.isNull(tradeCancelResponseFrontResponse) && "1".equals(tradeCancelResponseFrontResponse.getCode())){
                throw new OutpatientPaymentException("交货申请失败");
            }
            log.error("调用源启支付-交易撤销接口失败{}",JSON.toJSONString(tradeCancelResponseFrontResponse));
            throw new AppointmentException("交易撤销失败");
        }else {
            log.info("交货申请成功，返回参数：{}",JSON.toJSONString(deliverApplyResponseFrontResponse));
        }


        opRechargePaymentOrderEntity.setPayStatus((byte) 1);
        opRechargePaymentOrderEntity.setBankTradeNo(responseNotifyRestVo.getTradeNo());
        opRechargePaymentOrderEntity.setPaymentTime(responseNotifyRestVo.getPayTime());
        opRechargePaymentOrderEntity.setMerchantId(responseNotifyRestVo.getMchId());
        opRechargePaymentOrderEntity.setUpdateTime(new Date());
        opRechargePaymentOrderEntity.setDealSeq(responseNotifyRestVo.getDealTradeNo());
        opRechargePaymentOrderEntity.setRemark("已支付");
        log.info("更新支付信息，参数为opRechargePaymentOrderEntity：{}", opRechargePaymentOrderEntity);
        opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);

        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
        opBusinessOrderEntity.setPayTime(responseNotifyRestVo.getPayTime());
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

        // The insurance builder adds the recipe ids and the pipe-joined insurance info to the same
        // confirmation request used by the cash path.
        FrontRequest<ComfirmPayNewReq> frontRequest = buildComfirmPayNewReqByYb(opBusinessOrderEntity, opRechargePaymentOrderEntity, responseNotifyRestVo);
        log.info("调用his门诊缴费支付入参->{}", JSON.toJSONString(frontRequest, SerializerFeature.WriteMapNullValue));

        FrontResponse<ComfirmPayNewRes> frontResponse = outpatientPaymentClient.comfirmPayNew(frontRequest);
        log.info("调用his门诊缴费支付出参->{}", JSON.toJSONString(frontResponse, SerializerFeature.WriteMapNullValue));
        if (Objects.isNull(frontResponse) || !"1".equals(frontResponse.getCode())) {
            log.error("调用his门诊缴费确认失败，his接口返回为空");
            deliverNotify(areaCode,opRechargePaymentOrderEntity.getPayBillNo(),opBusinessOrderEntity.getOutPatientId(),opBusinessOrderEntity.getAdmId(),"fail");
            opBusinessOrderEntity.setRemark(Objects.isNull(frontResponse) ? null : frontResponse.getMessage());
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
            throw new OutpatientPaymentException("his门诊缴费支付失败");
        }
        deliverNotify(areaCode,opRechargePaymentOrderEntity.getPayBillNo(),opBusinessOrderEntity.getOutPatientId(),opBusinessOrderEntity.getAdmId(),"success");
        if (StrUtil.isNotBlank(frontResponse.getBody().getRemark())) {
            opGuideEntityMapper.insertSelective(buildOpGuideEntity(opBusinessOrderEntity, frontResponse));
        }
        // Unlike the cash path, only status, pay time and remark change here; the response body is
        // read just for the guide remark above.
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.PAID.getValue());
        opBusinessOrderEntity.setPayTime(responseNotifyRestVo.getPayTime());
        opBusinessOrderEntity.setRemark("已支付");
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        taskExecutor.execute(() -> pushService.outPatientSuccessMsgPush(opBusinessOrderEntity,
                DateUtils.dateToFullString(responseNotifyRestVo.getPayTime())));

        log.info("生成账单信息================>BEGIN-^.^");
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
        servicePayBillEntity.setAppCode(propertiesConstant.getAppCode());
        servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
        servicePayBillEntity.setWorkServiceCode(propertiesConstant.getBizSysSeqJF());
        servicePayBillEntity.setApplyCode(propertiesConstant.getBizSysSeqJF());
        servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
        servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
        servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
        servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
        servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
        servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setServiceCode(propertiesConstant.getBizSysSeqJF());
        servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        servicePayBillMapper.insertSelective(servicePayBillEntity);

        jedisCluster.del(responseNotifyRestVo.getOutTradeNo());
        jedisCluster.del(responseNotifyRestVo.getOutTradeNo() + "_pay");

        log.info("生成账单信息======回调结束=====>END-^v^");
    }

    /**
     * Insurance self-settled outpatient callback, taking a notification with snake-case fields.
     * After the signature check it marks the orders, then polls the insurance settlement query
     * until settlement info is complete. It records a payment history, uploads the cached fee
     * details to HIS, and confirms the settlement with HIS using the cached serial number. Only
     * then does it mark the order PAID and write a bill. Several failures return silently and
     * leave the business order in WAIT_CONFIRM.
     */
    @Override
    public void outpatientYbPaymentCallback(OutpatientYbPaymentCallback responseNotifyRestVo) throws Exception {
        // 根据商户号查询商户配置
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
        // The whole flow is wrapped in the configuration check; the else at the end throws when
        // the configuration for the outpatient sequence is missing.
        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            boolean signValid = SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey());
            if (!signValid) {
                throw new OutpatientPaymentException("验签失败，支付回调信息可能被篡改");
            }
            log.info("======>payment表begin");
            String outPatientId = responseNotifyRestVo.getOut_trade_no();

            OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
            // This recharge order lookup uses the out-patient id alone, without the order-type
            // filter used by the other outpatient callbacks.
            OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
            //删除订单号缓存
            jedisCluster.del(responseNotifyRestVo.getOut_trade_no());
            opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
            // The pay time is server time at callback, not a time from the notification. The same
            // value is reused for the recharge order's payment time and the bill's trade time.
            opBusinessOrderEntity.setPayTime(DateUtil.date());
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

            opRechargePaymentOrderEntity.setPayStatus((byte) 1);
            // The trade number fills both the pay bill number and the deal sequence; the merchant
            // id comes from the notification's app_id.
            opRechargePaymentOrderEntity.setPayBillNo(responseNotifyRestVo.getTrade_no());
            opRechargePaymentOrderEntity.setPaymentTime(opBusinessOrderEntity.getPayTime());
            opRechargePaymentOrderEntity.setMerchantId(responseNotifyRestVo.getApp_id());
            opRechargePaymentOrderEntity.setUpdateTime(new Date());
            opRechargePaymentOrderEntity.setDealSeq(responseNotifyRestVo.getTrade_no());
            opRechargePaymentOrderEntity.setRemark("已支付");
            log.info("更新支付信息，参数为opRechargePaymentOrderEntity：{}", opRechargePaymentOrderEntity);
            opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);
            log.info("======>payment表end");
            // 调用医保交易查询
            log.info("======>组装调用his参数begin");
            QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest = buildQueryMedicalSettlementOrderRequest(responseNotifyRestVo);
            // On a cache miss the builder returns a fresh request with every field null.
            // BeanUtil.isEmpty reports that as empty, and the method returns after the orders were
            // already moved to WAIT_CONFIRM.
            if (BeanUtil.isEmpty(queryMedicalSettlementOrderRequest)) {
                log.error("获取查询医保缴费订单参数失败缴费异常");
                return;
            }

            // record is shared mutable state. The polling fills its amounts, the history insert
            // below adds identifiers and saves it, and the settlement builder later reads its
            // refund amount and trade numbers. The three steps must keep this order.
            PaymentHistory record = new PaymentHistory();
            int attempt = 0;
            // A blocking poll on the callback thread. With up to 19 queries, each preceded by a
            // 10-second sleep, it can hold the thread for over three minutes before returning.
            ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> baseMoveResponseResultResponse = buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, attempt, record);

            try {
                // The history row is inserted only if none exists for this out trade number, so
                // duplicate callbacks add no rows. On a duplicate, record's out trade number and
                // trade number stay unset, and null reaches the settlement request for those
                // fields. Exceptions are caught so a history failure does not stop settlement.
                List<PaymentHistory> paymentHistories = paymentHistoryMapper.selectListByOuttradeno(responseNotifyRestVo.getOut_trade_no());
                if (CollectionUtil.isEmpty(paymentHistories)) {
                    record.setAppcode("JCSZXYY");
                    record.setOuttradeno(responseNotifyRestVo.getOut_trade_no());
                    record.setTradeno(responseNotifyRestVo.getTrade_no());
                    record.setCancelbillnol(responseNotifyRestVo.getOut_trade_no());
                    record.setCancelserialno(responseNotifyRestVo.getOut_trade_no());
                    record.setType((byte) 2);
                    record.setPaystatus((byte) 1);
                    record.setOrgancode("130211");
                    record.setStatus((byte) 1);
                    paymentHistoryMapper.insert(record);
                } else {
                    log.info("重复回调");
                }
            }catch (Exception e){
                e.printStackTrace();
                log.info("增加存储支付参数失败");
            }

            // The HIS details-upload request was cached under the prefix plus the out-patient id.
            // A blank value returns without uploading or settling.
            String detailsUploadJson = jedisCluster.get(redisKeyYbHisPaymentDetails + outPatientId);
            if (StrUtil.isBlank(detailsUploadJson)) {
                log.error("支付回调内获取明细上传出参为空缴费异常");
                return;
            }

            HisDetailsUploadReq hisDetailsUploadReq = JSON.parseObject(detailsUploadJson, HisDetailsUploadReq.class);
            FrontRequest<HisDetailsUploadReq> frontRequest = new FrontRequest<>();
            // The cached request's mdtrtId doubles as the front request's transaction id.
            frontRequest.setTransactionId(hisDetailsUploadReq.getMdtrtId());
            frontRequest.setBody(hisDetailsUploadReq);
            log.info("请求his明细上传入参->{}", JSON.toJSONString(frontRequest.getBody()));
            FrontResponse<DetailsUploadResDTO> detailsUpload = hospitalApi.detailsUpload(frontRequest);
            log.info("请求his明细上传出参->{}", JSON.toJSONString(detailsUpload.getBody()));
            // Only code "0" counts as failure. Worked example: a code of "1", any other value, or
            // null all continue to settlement.
            if ("0".equals(detailsUpload.getCode())) {
                log.error("his明细上传失败 缴费异常");
                return;
            }
            FrontRequest<ComfirmPayYbNewReq> settleRequest = new FrontRequest<>();
            // The HIS serial number may be absent from the cache. It is not checked, and whatever
            // is read, null included, becomes the medical organ order number in the settlement
            // request.
            String hisSerialNo = jedisCluster.get(redisKeyHisSerialNo + outPatientId);
            log.info("his医院流水号为->{}", hisSerialNo);

            ComfirmPayYbNewReq comfirmPayYbNewReq = buildComfirmPayYbNewReq(baseMoveResponseResultResponse, hisSerialNo, record);
            settleRequest.setBody(comfirmPayYbNewReq);
            settleRequest.setTransactionId(comfirmPayYbNewReq.getMdtrtId());
            log.info("请求his医保结算入参->{}", JSON.toJSONString(JSON.toJSONString(comfirmPayYbNewReq)));
            FrontResponse<OutpatientYbPaymentResDTO> outpatientYbPaymentResDTOFrontResponse = hospitalApi.outpatientYbPayment(settleRequest);
            log.info("请求his医保结算出参->{}", JSON.toJSONString(JSON.toJSONString(outpatientYbPaymentResDTOFrontResponse.getBody())));

            // The same rule applies to settlement: only "0" stops the flow, and it does so before
            // the order is marked PAID or a bill is written.
            if ("0".equals(outpatientYbPaymentResDTOFrontResponse.getCode())) {
                log.error("his明细上传失败 缴费异常");
                return;
            }

            //医保缴费不用重新切换证明已经赋值
            opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.PAID.getValue());
            opBusinessOrderEntity.setPayTime(opBusinessOrderEntity.getPayTime());
            opBusinessOrderEntity.setRemark("已支付");
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);


            //生成账单信息
            log.info("生成账单信息================>BEGIN-^.^");
            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
            servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
            servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
            servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            // The pay channel is a fixed literal. Amounts come from the notification's
            // total_amount string converted to double.
            servicePayBillEntity.setPayChannel("ALIPAY");
            servicePayBillEntity.setTradeTime(opBusinessOrderEntity.getPayTime());
            servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTrade_no());
            servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOut_trade_no());
            servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getTrade_status());
            servicePayBillEntity.setOrderAmount(Convert.toDouble(responseNotifyRestVo.getTotal_amount()));
            servicePayBillEntity.setDealAmount(Convert.toDouble(responseNotifyRestVo.getTotal_amount()));
            // The service code joins app code, organ name and business sequence with underscores,
            // the same pattern as the registration bills.
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getTrade_no());
            servicePayBillMapper.insertSelective(servicePayBillEntity);
            log.info("生成账单信息======回调结束=====>END-^v^");
        } else {
            throw new OutpatientPaymentException("业务配置信息为空，支付回调失败");
        }
    }

    /**
     * Rebuilds the settlement query from the order cached under the prefix plus the out trade
     * number. A miss returns a fresh request with every field null, which the caller detects with
     * BeanUtil.isEmpty. A hit copies payOrdId, payToken, idNo and userName and adds fixed organ
     * code, org code and id type literals.
     */
    private QueryMedicalSettlementOrderRequest buildQueryMedicalSettlementOrderRequest(OutpatientYbPaymentCallback outpatientYbPaymentCallback) {
        QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest = new QueryMedicalSettlementOrderRequest();
        String medicalOrderJson = jedisCluster.get(redisKeyMedicalInsuranceWithdrawal + outpatientYbPaymentCallback.getOut_trade_no());
        if (null == medicalOrderJson) {
            log.error("获取his医保缴费信息失败");
            return new QueryMedicalSettlementOrderRequest();
        }

        CreatePayMedicalOrderRequest createPayMedicalOrderRequest = JSON.parseObject(medicalOrderJson, CreatePayMedicalOrderRequest.class);
        queryMedicalSettlementOrderRequest.setOrganCode("130211");
        queryMedicalSettlementOrderRequest.setPayOrdId(createPayMedicalOrderRequest.getPayOrdId());
        queryMedicalSettlementOrderRequest.setOrgCodg("H62030200062");
        queryMedicalSettlementOrderRequest.setPayToken(createPayMedicalOrderRequest.getPayToken());
        queryMedicalSettlementOrderRequest.setIdNo(createPayMedicalOrderRequest.getIdNo());
        queryMedicalSettlementOrderRequest.setUserName(createPayMedicalOrderRequest.getUserName());
        queryMedicalSettlementOrderRequest.setIdType("01");
        return queryMedicalSettlementOrderRequest;
    }

    /**
     * Assembles the HIS insurance settlement request from three sources. The settlement query's
     * extData supplies the fee details, settlement info and pay channel info. The response's
     * top-level data supplies the fee totals and serial numbers. The history record supplies the
     * refund amount and trade numbers. It assumes the polling returned a complete response;
     * nothing here re-checks body, data or extData.
     */
    private ComfirmPayYbNewReq buildComfirmPayYbNewReq
            (ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> baseMoveResponseResultResponse, String hisSerialNo, PaymentHistory record) {
        ComfirmPayYbNewReq comfirmPayYbNewReq = new ComfirmPayYbNewReq();

        // replaceAll uses the regex \\, which matches one literal backslash, and removes every
        // such character. Worked example: {\"a\":1} becomes {"a":1}, which fastjson can then
        // parse.
        QueryMedicalSettlementOrderExtData queryMedicalSettlementOrderExtData = JSON.parseObject(baseMoveResponseResultResponse.getBody().getData().getExtData().replaceAll("\\\\", ""), QueryMedicalSettlementOrderExtData.class);

        List<ComfirmPaySetldetailYbNewReq> comfirmPaySetldetailYbNewReqList = new ArrayList<>();

        // Each settlement-detail element becomes one request entry with fund pay type, type name,
        // amount and in-scope amount, in the original order.
        queryMedicalSettlementOrderExtData.getSetldetail().forEach(iter -> {
            ComfirmPaySetldetailYbNewReq comfirmPaySetldetailYbNewReq = new ComfirmPaySetldetailYbNewReq();
            comfirmPaySetldetailYbNewReq.setFundPayType(iter.getFund_pay_type());
            comfirmPaySetldetailYbNewReq.setFundPayTypeName(iter.getFund_pay_type_name());
            comfirmPaySetldetailYbNewReq.setFundPayamt(iter.getFund_payamt());
            comfirmPaySetldetailYbNewReq.setInscpScpAmt(iter.getInscp_scp_amt());
            comfirmPaySetldetailYbNewReqList.add(comfirmPaySetldetailYbNewReq);
        });

        comfirmPayYbNewReq.setSetldetail(comfirmPaySetldetailYbNewReqList);
        comfirmPayYbNewReq.setAcctMulaidPay(queryMedicalSettlementOrderExtData.getSetlinfo().getAcctMulaidPay());
        comfirmPayYbNewReq.setAcctPay(queryMedicalSettlementOrderExtData.getSetlinfo().getAcctPay());
        comfirmPayYbNewReq.setActPayDedc(queryMedicalSettlementOrderExtData.getSetlinfo().getActPayDedc());
        comfirmPayYbNewReq.setAge(queryMedicalSettlementOrderExtData.getSetlinfo().getAge());
        comfirmPayYbNewReq.setBalc(queryMedicalSettlementOrderExtData.getSetlinfo().getBalc());
        comfirmPayYbNewReq.setBrdy(queryMedicalSettlementOrderExtData.getSetlinfo().getBrdy());
        comfirmPayYbNewReq.setCertno(queryMedicalSettlementOrderExtData.getSetlinfo().getCertno());
        comfirmPayYbNewReq.setClrOptins(queryMedicalSettlementOrderExtData.getSetlinfo().getClrOptins());
        comfirmPayYbNewReq.setClrType(queryMedicalSettlementOrderExtData.getSetlinfo().getClrType());
        comfirmPayYbNewReq.setClrWay(queryMedicalSettlementOrderExtData.getSetlinfo().getClrWay());
        comfirmPayYbNewReq.setCvlservFlag(queryMedicalSettlementOrderExtData.getSetlinfo().getCvlservFlag());
        comfirmPayYbNewReq.setCvlservPay(queryMedicalSettlementOrderExtData.getSetlinfo().getCvlservPay());
        comfirmPayYbNewReq.setFulamtOwnpayAmt(queryMedicalSettlementOrderExtData.getSetlinfo().getFulamtOwnpayAmt());
        comfirmPayYbNewReq.setFundPaySumamt(queryMedicalSettlementOrderExtData.getSetlinfo().getFundPaySumamt());
        comfirmPayYbNewReq.setGend(queryMedicalSettlementOrderExtData.getSetlinfo().getGend());
        comfirmPayYbNewReq.setHifesPay(queryMedicalSettlementOrderExtData.getSetlinfo().getHifesPay());
        comfirmPayYbNewReq.setHifmiPay(queryMedicalSettlementOrderExtData.getSetlinfo().getHifmiPay());
        comfirmPayYbNewReq.setHifobPay(queryMedicalSettlementOrderExtData.getSetlinfo().getHifobPay());
        comfirmPayYbNewReq.setHifpPay(queryMedicalSettlementOrderExtData.getSetlinfo().getHifpPay());
        comfirmPayYbNewReq.setHospPartAmt(queryMedicalSettlementOrderExtData.getSetlinfo().getHospPartAmt());
        comfirmPayYbNewReq.setInscpScpAmt2(queryMedicalSettlementOrderExtData.getSetlinfo().getInscpScpAmt());
        comfirmPayYbNewReq.setInsutype(queryMedicalSettlementOrderExtData.getSetlinfo().getInsutype());
        comfirmPayYbNewReq.setMafPay(queryMedicalSettlementOrderExtData.getSetlinfo().getMafPay());
        comfirmPayYbNewReq.setMdtrtCertType(queryMedicalSettlementOrderExtData.getSetlinfo().getMdtrtCertType());
        comfirmPayYbNewReq.setMdtrtId(queryMedicalSettlementOrderExtData.getSetlinfo().getMdtrtId());
        comfirmPayYbNewReq.setMedType(queryMedicalSettlementOrderExtData.getSetlinfo().getMedType());
        comfirmPayYbNewReq.setMedfeeSumamt(queryMedicalSettlementOrderExtData.getSetlinfo().getMedfeeSumamt());
        comfirmPayYbNewReq.setMedinsSetlId(queryMedicalSettlementOrderExtData.getSetlinfo().getMedinsSetlId());
        comfirmPayYbNewReq.setNaty(queryMedicalSettlementOrderExtData.getSetlinfo().getNaty());
        comfirmPayYbNewReq.setOthPay(queryMedicalSettlementOrderExtData.getSetlinfo().getOthPay());
        comfirmPayYbNewReq.setOverlmtSelfpay(queryMedicalSettlementOrderExtData.getSetlinfo().getOverlmtSelfpay());
        comfirmPayYbNewReq.setPoolPropSelfpay(queryMedicalSettlementOrderExtData.getSetlinfo().getPoolPropSelfpay());
        comfirmPayYbNewReq.setPreselfpayAmt(queryMedicalSettlementOrderExtData.getSetlinfo().getPreselfpayAmt());
        comfirmPayYbNewReq.setPsnCashPay(queryMedicalSettlementOrderExtData.getSetlinfo().getPsnCashPay());
        comfirmPayYbNewReq.setPsnCertType(queryMedicalSettlementOrderExtData.getSetlinfo().getPsnCertType());
        comfirmPayYbNewReq.setPsnName(queryMedicalSettlementOrderExtData.getSetlinfo().getPsnName());
        comfirmPayYbNewReq.setPsnNo(queryMedicalSettlementOrderExtData.getSetlinfo().getPsnNo());
        comfirmPayYbNewReq.setPsnPartAmt(queryMedicalSettlementOrderExtData.getSetlinfo().getPsnPartAmt());
        comfirmPayYbNewReq.setPsnType(queryMedicalSettlementOrderExtData.getSetlinfo().getPsnType());
        comfirmPayYbNewReq.setSetlId(queryMedicalSettlementOrderExtData.getSetlinfo().getSetlId());
        comfirmPayYbNewReq.setSetlTime(queryMedicalSettlementOrderExtData.getSetlinfo().getSetlTime());
        comfirmPayYbNewReq.setPayChnlId(queryMedicalSettlementOrderExtData.getPayChnlInfo().getPayChnlId());
        comfirmPayYbNewReq.setPayChnlName(queryMedicalSettlementOrderExtData.getPayChnlInfo().getPayChnlName());
        comfirmPayYbNewReq.setAcctFlag(queryMedicalSettlementOrderExtData.getAcctFlag());
        comfirmPayYbNewReq.setFeeSumamt(baseMoveResponseResultResponse.getBody().getData().getFeeSumamt());
        comfirmPayYbNewReq.setFundPay(baseMoveResponseResultResponse.getBody().getData().getFundPay());
        comfirmPayYbNewReq.setHiChrgTime(baseMoveResponseResultResponse.getBody().getData().getHiChrgTime());
        comfirmPayYbNewReq.setHiDocSn(baseMoveResponseResultResponse.getBody().getData().getHiDocSn());
        comfirmPayYbNewReq.setHiPlafSn(baseMoveResponseResultResponse.getBody().getData().getHiDocSn());
        comfirmPayYbNewReq.setHiRgstSn(baseMoveResponseResultResponse.getBody().getData().getHiRgstSn());
        // The HIS serial number read from the cache by the caller becomes the medical organ order
        // number.
        comfirmPayYbNewReq.setMedOrgOrd(hisSerialNo);
        comfirmPayYbNewReq.setOrgCodg("H62030200062");
        comfirmPayYbNewReq.setOrgName("示例医院");
        comfirmPayYbNewReq.setOwnpayAmt(baseMoveResponseResultResponse.getBody().getData().getOwnPayAmt());
        comfirmPayYbNewReq.setPayOrdId(baseMoveResponseResultResponse.getBody().getData().getPayOrdId());
        comfirmPayYbNewReq.setPsnAcctPay(baseMoveResponseResultResponse.getBody().getData().getPsnAcctPay());
        comfirmPayYbNewReq.setRevsToken(baseMoveResponseResultResponse.getBody().getData().getRevsToken());
        comfirmPayYbNewReq.setTraceTime(baseMoveResponseResultResponse.getBody().getData().getTraceTime());
        // The timestamp is Unix epoch seconds from hutool, taken at build time rather than from
        // the settlement.
        comfirmPayYbNewReq.setTimestamp(String.valueOf(DateUtil.currentSeconds()));
        // The refund amount is the history record's total, which the polling set from feeSumamt.
        comfirmPayYbNewReq.setRefundAmount(record.getTotlrefdamt());
        comfirmPayYbNewReq.setOutTradeNo(record.getOuttradeno());
        comfirmPayYbNewReq.setTradeNo(record.getTradeno());
        return comfirmPayYbNewReq;
    }

    /**
     * Polls the insurance settlement query, recursing until extData holds settlement info with
     * both clearing institution and clearing way. attempt is passed by value and incremented at
     * entry. On success it fills the history record's identity and amount fields and returns the
     * response. On exhaustion or a "0" response code it returns an error ResultResponse.
     */
    private ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>>
    buildQueryMedicalSettlementOrderResponse(QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest, int attempt, PaymentHistory record) {

        // Worked example: the first call turns 0 into 1, and each recursion passes the incremented
        // value. The invocation that reaches 20 returns the error without sleeping or querying, so
        // at most 19 queries run.
        if (++attempt >= 20) {
            log.error("递归到最大次数 查询失败");
            return ResultResponse.error("查询失败");
        }

        try {
            //让程序休眠10s
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            log.error("暂停失败->{}", e);
        }

        ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> baseMoveResponseResultResponse = medicalService.queryMedicalSettlementOrder(queryMedicalSettlementOrderRequest);
        // A "0" code ends polling at once with no retry. Any other code requires body and data to
        // be present for the extData read below.
        if ("0".equals(baseMoveResponseResultResponse.getCode())) {
            log.error("获取医保成功缴费信息为空");
            return ResultResponse.error("查询失败");
        }
        String extData = baseMoveResponseResultResponse.getBody().getData().getExtData();
        // Blank extData, an empty parsed object, and empty settlement info each cause another
        // attempt; the backslash stripping matches the one in buildComfirmPayYbNewReq.
        if (StrUtil.isBlank(extData)) {
            return buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, attempt, record);
        }

        QueryMedicalSettlementOrderExtData queryMedicalSettlementOrderExtData = JSON.parseObject(extData.replaceAll("\\\\", ""), QueryMedicalSettlementOrderExtData.class);
        if (BeanUtil.isEmpty(queryMedicalSettlementOrderExtData)) {
            return buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, attempt, record);
        }
        if (BeanUtil.isEmpty(queryMedicalSettlementOrderExtData.getSetlinfo())) {
            return buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, attempt, record);
        }
        // Both clearing fields must be non-blank; a settlement that has only one of them is
        // retried as incomplete.
        if (StrUtil.isBlank(queryMedicalSettlementOrderExtData.getSetlinfo().getClrOptins()) || StrUtil.isBlank(queryMedicalSettlementOrderExtData.getSetlinfo().getClrWay())
        ) {
            return buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, attempt, record);
        }

        //记录支付历史信息
        record.setUsername(queryMedicalSettlementOrderRequest.getUserName());
        // Identity comes from the query request. The amounts map feeSumamt to the total, ownPayAmt
        // to cash, fundPay to fund, and psnAcctPay to the personal account. The caller saves these
        // on the history row and reuses the total as the settlement's refund amount.
        record.setIdno(queryMedicalSettlementOrderRequest.getIdNo());
        record.setTotlrefdamt(baseMoveResponseResultResponse.getBody().getData().getFeeSumamt());
        record.setCashrefdamt(baseMoveResponseResultResponse.getBody().getData().getOwnPayAmt());
        record.setFundrefdamt(baseMoveResponseResultResponse.getBody().getData().getFundPay());
        record.setPsnacctrefdamt(baseMoveResponseResultResponse.getBody().getData().getPsnAcctPay());
        record.setPayordid(baseMoveResponseResultResponse.getBody().getData().getPayOrdId());
        return baseMoveResponseResultResponse;
    }

    /**
     * Inpatient deposit callback. It asks the payment front to accept delivery, cancelling on
     * refusal, then creates or updates the pay order and moves the deposit to WAIT_CONFIRM. It
     * then asks HIS to credit the deposit. A HIS failure is recorded in the remark with a "fail"
     * deliver notification and the method returns normally rather than throwing. A success stores
     * the receipt and marks the deposit PAID.
     */
    @Override
    public void inHospDepositPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws Exception {
        log.info("住院充值支付回调responseNotifyRestVo^.^: " + responseNotifyRestVo.toString());


        // The out trade number is the deposit's order sequence. A missing deposit throws a plain
        // Exception before any external call.
        InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(responseNotifyRestVo.getOutTradeNo());
        if (inpatientDepositDetailEntity == null) {
            log.error("未查询到业务订单信息");
            throw new Exception("未查询到业务订单信息");
        }

        //根据his多院区配置的指定参数进行交货申请
        String areaCode = inpatientDepositDetailEntity.getDeptName().contains("洛龙") ? "LLYQ" : "YBB";
        FrontRequest<DeliverApplyRequest> request = new FrontRequest<>();
        request.setOrganCode(areaCode);
        String attach = responseNotifyRestVo.getAttach();
        PayCallBackRequest payCallBackRequest = JSON.parseObject(attach, new TypeReference<PayCallBackRequest>() {
        });
        // Delivery is requested for the deposit's own trade number, with the pay list parsed from
        // the notification's attach JSON.
        request.setBody(DeliverApplyRequest.builder().tradeNo(inpatientDepositDetailEntity.getTradeNo()).payList(payCallBackRequest.getPayList()).build());
        FrontResponse<DeliverApplyResponse> deliverApplyResponseFrontResponse = paymentClient.deliverApply(request);
        if (Objects.isNull(deliverApplyResponseFrontResponse) || !"1".equals(deliverApplyResponseFrontResponse.getCode())) {
            log.error("调用源启支付-交货申请接口失败{}", JSON.toJSONString(deliverApplyResponseFrontResponse));
            FrontRequest<TradeCancelRequest> cancelRequestFrontRequest = new FrontRequest<>();
            // The cancel organ code comes from the same department-name test as areaCode, so it
            // always equals areaCode.
            if (inpatientDepositDetailEntity.getDeptName().contains("洛龙")) {
                cancelRequestFrontRequest.setOrganCode("LLYQ");
            } else {
                cancelRequestFrontRequest.setOrganCode("YBB");
            }
            cancelRequestFrontRequest.setBody(TradeCancelRequest.builder().orgTranNo(payCallBackRequest.getTranNo()).cancelReason("交货申请失败").build());
            FrontResponse<TradeCancelResponse> tradeCancelResponseFrontResponse = paymentClient.tradeCancel(cancelRequestFrontRequest);

            // As in the outpatient paths, both outcomes throw, and the exception type tells
            // whether the cancel succeeded.
            if (!Objects.isNull(tradeCancelResponseFrontResponse) && "1".equals(tradeCancelResponseFrontResponse.getCode())) {
                throw new OutpatientPaymentException("交货申请失败");
            }
            log.error("调用源启支付-交易撤销接口失败{}", JSON.toJSONString(tradeCancelResponseFrontResponse));
            throw new AppointmentException("交易撤销失败");
        } else {
            log.info("交货申请成功，返回参数：{}", JSON.toJSONString(deliverApplyResponseFrontResponse));


            // The pay order is looked up by deposit id and order type 1. A missing one is inserted
            // with the deposit's money and the notification's trade numbers but without payment
            // time or channel. An existing one gets those two fields as well. Both end with pay
            // status WAIT_CONFIRM.
            InpatientPayorderEntity inpatientPayorderEntity = inpatientPayorderEntityMapper.selectByInpatientDepositId(inpatientDepositDetailEntity.getId(), new Byte("1"));
            if (Objects.isNull(inpatientPayorderEntity)) {
                log.info("未查询到业务支付订单信息");
                inpatientPayorderEntity = new InpatientPayorderEntity();
                inpatientPayorderEntity.setInpatientDepositId(inpatientDepositDetailEntity.getId());
                inpatientPayorderEntity.setOrderType(new Byte("1"));
                inpatientPayorderEntity.setDealMoney(inpatientDepositDetailEntity.getMoney());
                inpatientPayorderEntity.setBizSysSeq(ServiceCodeEnum.DEPOSITPAY.getValue());
                inpatientPayorderEntity.setPayStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue().byteValue());
                inpatientPayorderEntity.setMerchantSeq(propertiesConstant.getMchCode());
                inpatientPayorderEntity.setUserId(inpatientDepositDetailEntity.getUserId());
                inpatientPayorderEntity.setCreateTime(new Date());
                inpatientPayorderEntity.setUpdateTime(new Date());
                inpatientPayorderEntity.setPayBillNo(responseNotifyRestVo.getTradeNo());
                inpatientPayorderEntity.setBankTradeNo(responseNotifyRestVo.getTradeNo());
                inpatientPayorderEntity.setMerchantId(responseNotifyRestVo.getMchId());
                inpatientPayorderEntity.setDealSeq(responseNotifyRestVo.getDealTradeNo());
                inpatientPayorderEntity.setRemark("支付回调成功，支付完成");
                inpatientPayorderEntityMapper.insertSelective(inpatientPayorderEntity);
            } else {
                inpatientPayorderEntity.setPaymentTime(responseNotifyRestVo.getPayTime());
                inpatientPayorderEntity.setPaymentSeq(responseNotifyRestVo.getPayChannel());
                inpatientPayorderEntity.setRemark("支付回调成功，支付完成");
                inpatientPayorderEntity.setPayBillNo(responseNotifyRestVo.getTradeNo());
                inpatientPayorderEntity.setBankTradeNo(responseNotifyRestVo.getTradeNo());
                inpatientPayorderEntity.setInpatientDepositId(inpatientDepositDetailEntity.getId());
                inpatientPayorderEntity.setUpdateTime(new Date());
                inpatientPayorderEntity.setPayStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue().byteValue());
                inpatientPayorderEntity.setMerchantId(responseNotifyRestVo.getMchId());
                inpatientPayorderEntity.setDealSeq(responseNotifyRestVo.getDealTradeNo());

                inpatientPayorderEntityMapper.updateByPrimaryKey(inpatientPayorderEntity);
            }
            //业务订单支付数据更新
            inpatientDepositDetailEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue().byteValue());
            inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);
        }


        FrontRequest<DepositReq> depositReqFrontRequest = buildDepositReq(inpatientDepositDetailEntity, responseNotifyRestVo);
        log.info("调用his住院预交金充值入参{}", JSON.toJSONString(depositReqFrontRequest, SerializerFeature.WriteMapNullValue));


        FrontResponse<DepositRes> frontResponse = inHospitalClient.deposit(depositReqFrontRequest);

        log.info("调用his住院预交金充值出参{}", JSON.toJSONString(frontResponse, SerializerFeature.WriteMapNullValue));


        // On failure the HIS message is appended to the existing remark, or nothing is appended
        // when there was no response. A "fail" deliver notification follows, and the method
        // returns normally, so the caller does not see an error.
        if (Objects.isNull(frontResponse) || !Objects.equals(frontResponse.getCode(), "1")) {
            log.error("调用his住院预交金充值失败");
            inpatientDepositDetailEntity.setRemark(inpatientDepositDetailEntity.getRemark() + (Objects.isNull(frontResponse) ? "" : frontResponse.getMessage()));
            inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);
            deliverNotify(areaCode, inpatientDepositDetailEntity.getTradeNo(), inpatientDepositDetailEntity.getOrderSeq(), inpatientDepositDetailEntity.getAdmissionNo(), "fail");
            return;
        }
        // On success the receipt, PAID status and remark are saved before the "success" deliver
        // notification is sent.
        inpatientDepositDetailEntity.setReceiptId(frontResponse.getBody().getReceiptId());
        inpatientDepositDetailEntity.setStatus(BusinessOrderStatusEnum.PAID.getValue().byteValue());
        inpatientDepositDetailEntity.setUpdateTime(new Date());
        inpatientDepositDetailEntity.setRemark("已支付，his成功确认");
        inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);
        deliverNotify(areaCode, inpatientDepositDetailEntity.getTradeNo(), inpatientDepositDetailEntity.getOrderSeq(), inpatientDepositDetailEntity.getAdmissionNo(), "success");

    }

    /**
     * Medical-record copying callback. It finds the order by the orderNumber column through a
     * MyBatis-Plus wrapper and asks the payment front, under a fixed organ code, to accept
     * delivery. On refusal it attempts a cancel and returns without persisting anything. On
     * success it sets the order status by appointment method and notifies success. It never throws
     * for a missing order or a failed delivery.
     */
    @Override
    public void medicalRecordCopyingPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) {
        log.info("病案复印支付回调responseNotifyRestVo^.^: " + responseNotifyRestVo.toString());
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("orderNumber", responseNotifyRestVo.getOutTradeNo());
        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);
        if (medicalAppointmentInfoEntity == null) {
            log.error("未查询到业务订单信息");
            return;
        }
        //交货申请
        FrontRequest<DeliverApplyRequest> request = new FrontRequest<>();
        request.setOrganCode("UNHIS");
        String attach = responseNotifyRestVo.getAttach();
        PayCallBackRequest payCallBackRequest = JSON.parseObject(attach, new TypeReference<PayCallBackRequest>() {
        });
        request.setBody(DeliverApplyRequest.builder().tradeNo(medicalAppointmentInfoEntity.getTransactionId()).payList(payCallBackRequest.getPayList()).build());
        FrontResponse<DeliverApplyResponse> deliverApplyResponseFrontResponse = paymentClient.deliverApply(request);
        if (Objects.isNull(deliverApplyResponseFrontResponse) || !"1".equals(deliverApplyResponseFrontResponse.getCode())) {
            log.error("病案复印回调调用源启支付-交货申请接口失败{}", JSON.toJSONString(deliverApplyResponseFrontResponse));
            FrontRequest<TradeCancelRequest> cancelRequestFrontRequest = new FrontRequest<>();
            cancelRequestFrontRequest.setOrganCode("UNHIS");
            cancelRequestFrontRequest.setBody(TradeCancelRequest.builder().orgTranNo(payCallBackRequest.getTranNo()).cancelReason("交货申请失败").build());
            FrontResponse<TradeCancelResponse> tradeCancelResponseFrontResponse = paymentClient.tradeCancel(cancelRequestFrontRequest);

            if (Objects.isNull(tradeCancelResponseFrontResponse) || !"1".equals(tradeCancelResponseFrontResponse.getCode())) {
                log.error("调用源启支付-交易撤销接口失败{}", JSON.toJSONString(tradeCancelResponseFrontResponse));
            }
            return;
        } else {
            log.info("交货申请成功，返回参数：{}", JSON.toJSONString(deliverApplyResponseFrontResponse));
            // Objects.equals tolerates a null method. Only an exact match with the literal sets
            // WAIT_FOR_DELIVERY. Any other value, null included, sets WAITING_FOR_PICK_UP with the
            // pick-up text.
            if (Objects.equals("邮寄", medicalAppointmentInfoEntity.getAppointmentMethod())) {
                medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.WAIT_FOR_DELIVERY.getValue().toString());
                medicalAppointmentInfoEntity.setRemarks("复印完成即将发货,请您注意消息通知");
                medicalAppointmentInfoEntity.setOrderRemarks("复印完成即将发货,请您注意消息通知");
            } else {
                medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.WAITING_FOR_PICK_UP.getValue().toString());
                medicalAppointmentInfoEntity.setRemarks("请您尽快去医院病案室领取病案");
                medicalAppointmentInfoEntity.setOrderRemarks("请您尽快去医院病案室领取病案");
                medicalAppointmentInfoEntity.setReviewRemarks("自提地点:示例路1号,西门病案室(门卫室傍边)\n自提时间:上午:8:00-12:00 下午14:00-17:00");
            }
            // The order is updated by id before notification. The deliver notify uses its
            // transaction id as trade number, its order number as receipt id and its inpatient
            // number as receipt number.
            medicalAppointmentInfoMapper.updateById(medicalAppointmentInfoEntity);
            deliverNotify("UNHIS", medicalAppointmentInfoEntity.getTransactionId(), medicalAppointmentInfoEntity.getOrderNumber(), medicalAppointmentInfoEntity.getInpatientNo(), "success");

        }
    }


    /**
     * Builds the HIS deposit request from the deposit's admission and trade numbers and the
     * notification's trade number, with a fixed pay channel literal. toPlainString keeps the
     * amount free of exponent notation. Worked example: a BigDecimal of 1E+2 becomes "100", not
     * "1E+2".
     */
    private FrontRequest<DepositReq> buildDepositReq(InpatientDepositDetailEntity inpatientDepositDetailEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        FrontRequest<DepositReq> frontRequest = new FrontRequest<>();
        DepositReq depositReq = new DepositReq();
        depositReq.setInHospNo(inpatientDepositDetailEntity.getAdmissionNo());
        depositReq.setAmount(responseNotifyRestVo.getTotalAmount().toPlainString());
        depositReq.setFlowNo(inpatientDepositDetailEntity.getTradeNo());
        depositReq.setPayChannel("WECHAT");
        depositReq.setTradeNo(responseNotifyRestVo.getTradeNo());
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        frontRequest.setBody(depositReq);
        return frontRequest;
    }


    /**
     * Builds the guide row from HIS's remark and the business order's patient, card, user and
     * organ fields. It uses a new snowflake id, and one Date instance supplies both create and
     * update times so they match exactly.
     */
    private OpGuideEntity buildOpGuideEntity(OpBusinessOrderEntity opBusinessOrderEntity, FrontResponse<ComfirmPayNewRes> frontResponse) {
        OpGuideEntity opGuideEntity = new OpGuideEntity();
        Date now = new Date();
        opGuideEntity.setGuideInfoId(String.valueOf(snowflakeIdWorker.nextId()));
        opGuideEntity.setGuideInfo(frontResponse.getBody().getRemark());
        opGuideEntity.setCreateTime(now);
        opGuideEntity.setUpdateTime(now);
        opGuideEntity.setOutPatientId(opBusinessOrderEntity.getOutPatientId());
        opGuideEntity.setAdmId(opBusinessOrderEntity.getAdmId());
        opGuideEntity.setPatientId(opBusinessOrderEntity.getPatientId());
        opGuideEntity.setPatientOrganId(opBusinessOrderEntity.getPatientOrganId());
        opGuideEntity.setCardNo(opBusinessOrderEntity.getCardNo());
        opGuideEntity.setCardId(opBusinessOrderEntity.getCardId());
        opGuideEntity.setUserId(opBusinessOrderEntity.getUserId());
        opGuideEntity.setOrganCode(opBusinessOrderEntity.getOrganCode());
        opGuideEntity.setOrganName(opBusinessOrderEntity.getOrganName());
        return opGuideEntity;
    }

    /**
     * Builds the cash outpatient confirmation. The clinic number is the business order's adm id,
     * and the flow number is the recharge order's pay bill number. The bank number is the
     * notification's trade number, and pact code, pay mode and bank name are fixed literals. The
     * money comes from the business order, not from the notified total.
     */
    private FrontRequest<ComfirmPayNewReq> buildComfirmPayNewReq(OpBusinessOrderEntity opBusinessOrderEntity,
                                                                 OpRechargePaymentOrderEntity opRechargePaymentOrderEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        comfirmPayNewReq.setCardNo(opBusinessOrderEntity.getCardNo());
        comfirmPayNewReq.setClinicNo(opBusinessOrderEntity.getAdmId());
        comfirmPayNewReq.setPactCode("01");
        comfirmPayNewReq.setFlowNo(opRechargePaymentOrderEntity.getPayBillNo());
        comfirmPayNewReq.setPayMode("QD");
        comfirmPayNewReq.setBankNo(responseNotifyRestVo.getTradeNo());
        comfirmPayNewReq.setBankName("微信");
        comfirmPayNewReq.setMoney(opBusinessOrderEntity.getMoney().toString());
        FrontRequest<ComfirmPayNewReq> frontRequest = new FrontRequest<>();
        frontRequest.setBody(comfirmPayNewReq);
        frontRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return frontRequest;
    }

    /**
     * Same fields as the cash request, but with a different pact code literal, the order's recipe
     * ids, and a pipe-joined insurance info string.
     */
    private FrontRequest<ComfirmPayNewReq> buildComfirmPayNewReqByYb(OpBusinessOrderEntity opBusinessOrderEntity,
                                                                 OpRechargePaymentOrderEntity opRechargePaymentOrderEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        comfirmPayNewReq.setCardNo(opBusinessOrderEntity.getCardNo());
        comfirmPayNewReq.setClinicNo(opBusinessOrderEntity.getAdmId());
        comfirmPayNewReq.setPactCode("05Z");
        comfirmPayNewReq.setFlowNo(opRechargePaymentOrderEntity.getPayBillNo());
        comfirmPayNewReq.setPayMode("QD");
        comfirmPayNewReq.setBankNo(responseNotifyRestVo.getTradeNo());
        comfirmPayNewReq.setBankName("微信");
        comfirmPayNewReq.setMoney(opBusinessOrderEntity.getMoney().toString());
        comfirmPayNewReq.setRecipeId(opBusinessOrderEntity.getAdmIds());
        // Worked example: payInfo "P", idCard "X" and patientName "N" give "P|X|N|01||". A null
        // part is concatenated as the text "null".
        comfirmPayNewReq.setYbInfo(opBusinessOrderEntity.getPayInfo()+"|"+opBusinessOrderEntity.getIdCard()+"|"+opBusinessOrderEntity.getPatientName()+"|"+"01"+"||");
        FrontRequest<ComfirmPayNewReq> frontRequest = new FrontRequest<>();
        frontRequest.setBody(comfirmPayNewReq);
        frontRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return frontRequest;
    }


    private boolean refundCallBackToHis(ResponseRefundNotifyRestVo responseRefundNotifyRestVo, String orderNo, String tradeNo,
                                        String refundSerialNo) {
        return false;
    }

    /**
     * When refundCallBackToHis returns false, the business order's remark is set to the
     * refund-succeeded-but-HIS-callback-failed text and saved; a true result leaves the order
     * unchanged.
     */
    private void outPatientRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo,
                                             OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity,
                                             String refundSerialNo) {

        boolean flag = refundCallBackToHis(responseNotifyRestVo, opBusinessOrderEntity.getOutPatientId(),
                opRechargePaymentOrderEntity.getPayBillNo(), refundSerialNo);
        if (!flag) {
            opBusinessOrderEntity.setRemark("退款成功，回调his失败");
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        }
    }

    /**
     * Deposit counterpart of the outpatient helper. It passes the deposit's order sequence as the
     * order number and saves the same failure remark when the result is false.
     */
    private void inHospRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo,
                                         InpatientDepositDetailEntity inpatientDepositDetailEntity, String tradeNo,
                                         String refundSerialNo) {
        boolean flag = refundCallBackToHis(responseNotifyRestVo, inpatientDepositDetailEntity.getOrderSeq(), tradeNo,
                refundSerialNo);
        if (!flag) {
            inpatientDepositDetailEntity.setRemark("退款成功，回调his失败");
            inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);
        }
    }

    /**
     * Appointment counterpart. It passes the system appointment id and the pay transaction id, and
     * uses a selective update so only the remark and other set fields are written.
     */
    private void appointRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo,
                                          AppointmentRecordEntity appointmentRecordEntity, String refundSerialNo) {
        boolean flag = refundCallBackToHis(responseNotifyRestVo, appointmentRecordEntity.getSysAppointmentId(),
                appointmentRecordEntity.getPayTransationId(),
                refundSerialNo);
        if (!flag) {
            appointmentRecordEntity.setRemark("退款成功，回调his失败");
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        }
    }

    /**
     * Sends one deliver notification with the receipt status flag ("success" or "fail" at the call
     * sites) and the receipt time from DateUtil.now() in "yyyy-MM-dd HH:mm:ss". Callers pass their
     * own order number as receiptId and an admission or inpatient number as rcpNo. The client's
     * response is not read, so a failed notify does not change the caller's flow.
     */
    private void deliverNotify(String areaCode, String tradeNo, String receiptId, String rcpNo,String flag){
        FrontRequest<DeliverNotifyRequest> deliverNoticeRequestFrontRequest = new FrontRequest<>();
        deliverNoticeRequestFrontRequest.setOrganCode(areaCode);
        deliverNoticeRequestFrontRequest.setBody(DeliverNotifyRequest.builder().tradeNo(tradeNo).receiptStatus(flag)
                .receiptId(receiptId).rcptNo(rcpNo).receiptTime(DateUtil.now()).build());
        paymentClient.deliverNotify(deliverNoticeRequestFrontRequest);
    }

}
