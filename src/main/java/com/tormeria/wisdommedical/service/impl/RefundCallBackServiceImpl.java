/*
 * Handles refund notifications from the payment platform for four kinds of business: outpatient
 * payment, inpatient deposit, appointment cancellation and same-day registration. Each public
 * method loads the merchant config for its business system and verifies the notify's signature
 * with that config's key. It then returns early if a refund bill row already carries the notify's
 * refund number; otherwise it updates order rows as the business and status require and inserts a
 * refund bill row built from the notify. Inpatient and registration refunds made through the HIS
 * channel are then reported to the HIS through the gateway REFUND_NOTICE route. State lives in the
 * database; the class holds only injected collaborators.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.RefundChannelCodeEnum;
import com.tormeria.wisdommedical.common.enums.RefundReason;
import com.tormeria.wisdommedical.common.enums.RefundStatusEnum;
import com.tormeria.wisdommedical.common.enums.ServiceBillTypeEnum;
import com.tormeria.wisdommedical.common.enums.ServicePayBillStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.InpatientDepositDetailStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.PayStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.gateway.GateWayCommonUtil;
import com.tormeria.wisdommedical.gateway.RouteEnum;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.mapper.ServicePayBillMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.InpatientPayorderEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.vo.ResponseRefundNotifyRestVo;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.service.RefundCallBackService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import his.pojo.vo.base.GatewayRequest;
import his.pojo.vo.base.GatewayResponse;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

/**
 * 退款业务实现
 */
@Service
public class RefundCallBackServiceImpl implements RefundCallBackService {

    private static final Logger log = LoggerFactory.getLogger(RefundCallBackServiceImpl. class);

    /**
     * Response code the HIS gateway returns on success; refundNoticeToHis treats any other code,
     * or no response, as a failed notification.
     */
    public static final String HIS_SUCCESS = "1";

    /**
     * 门诊缴费订单
     */
    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;

    @Autowired
    private OpBusinessOrderDetailEntityMapper opBusinessOrderDetailEntityMapper;

    /**
     * 门诊缴费支付表
     */
    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;

    @Autowired
    private InpatientPayorderEntityMapper inpatientPayorderEntityMapper;

    @Autowired
    private InpatientDepositDetailEntityMapper inpatientDepositDetailEntityMapper;
    /**
     * Supplies ids for HIS gateway calls; refundNoticeToHis draws two per call, one for the
     * request's transaction id and one passed to requestHis.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private PushService pushService;
    /**
     * Runs work off the notify thread: the inpatient and outpatient HIS retry loops and the
     * appointment cancel message push. A retry loop can occupy one executor thread for about
     * twenty minutes.
     */
    @Autowired
    private TaskExecutor taskExecutor;
    @Autowired
    private JedisCluster jedisCluster;
    /**
     * Supplies the merchant code and the per-business system sequence that pick the merchant
     * config, plus the organ code used on bills and HIS requests outside the appointment path.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;
    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;
    /**
     * The config row found here provides the signing key for checkSign and the app code, merchant
     * sequence, organ name and system sequence copied onto each refund bill.
     */
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;
    /**
     * Refund bill rows both record each refund and act as the duplicate guard, since every handler
     * returns early once countByRefundNo finds its refund number.
     */
    @Autowired
    private ServicePayBillMapper servicePayBillMapper;

    /**
     * Outpatient payment refund: marks the business order as refunded, marks its payment row with
     * the combined paid-or-refunded status, then records the bill. No HIS notification is sent
     * from this method.
     */
    @Override
    public void outpatientRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws OutpatientPaymentException {
        log.info("缴费退款回调返回入参：responseNotifyRestVo-----------responseNotifyRestVo:{}", responseNotifyRestVo);
        // Config is chosen by merchant code plus the outpatient system sequence; with no match the
        // method throws before touching any data.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
        if (null != serviceMerchantConfigEntity) {
            // Signature is checked over the notify's fields as a key/value map; a mismatch throws,
            // so nothing is written for a forged or altered notify.
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new OutpatientPaymentException("验签失败，支付回调信息可能被篡改");
            }

            // 支付平台重发的同一退款通知：退款账单已记，不再处理
            if (servicePayBillMapper.countByRefundNo(responseNotifyRestVo.getRefundNo()) > 0) {
                // Returns normally rather than throwing, so a resent notify is accepted without
                // any further writes.
                return;
            }

            final Date now = new Date();
            final String outPatientId = responseNotifyRestVo.getOutTradeNo();
            // The outTradeNo of an outpatient refund is the outpatient id. The order must exist; a
            // null result would throw on the next line, before any write.
            final OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
            opBusinessOrderEntity.setUpdateTime(now);
            opBusinessOrderEntity.setRemark("门诊缴费，退款成功");
            opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.REFUND.getValue());
            // The loaded entity is changed in place and written back by primary key, so its other
            // fields keep the values just read.
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

            // Looked up by the same outpatient id as the business order, so both rows of one
            // payment change together.
            final OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
            opRechargePaymentOrderEntity.setUpdateTime(now);
            opRechargePaymentOrderEntity.setRemark("门诊缴费，退款成功");
            opRechargePaymentOrderEntity.setPayStatus((byte) PayStatusEnum.HAS_PAY_OR_REFUND.getValue().intValue());
            opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);

            // One refund bill row per refund number; a repeated notify has returned above.
            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.REFUND_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.REFUNDED.getValue());
            servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
            servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
            servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
            servicePayBillEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
            servicePayBillEntity.setRefundNo(responseNotifyRestVo.getRefundNo());
            servicePayBillEntity.setOutRefundNo(responseNotifyRestVo.getOutRefundNo());
            servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
            // Amounts are converted to double for the bill; a missing refund or total amount in
            // the notify throws here, before the bill is inserted.
            servicePayBillEntity.setRefundAmount(responseNotifyRestVo.getRefundMoney().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            // Service code joins three config values with underscores; for example app code A,
            // organ name B and system sequence C give A_B_C.
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName()+"_"+serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            // The bill row is written last, so if any earlier step throws, no row exists and a
            // resent notify passes the duplicate check and is processed again.
            servicePayBillMapper.insertSelective(servicePayBillEntity);


        } else {
            throw new OutpatientPaymentException("业务配置信息为空，退款回调失败");
        }
    }

    /**
     * Inpatient deposit refund: marks the deposit detail and its pay order as refunded and records
     * the bill. If the pay order's refund type is the HIS refund channel, it then starts the
     * background HIS notification.
     */
    @Override
    public void inHospitalRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws InHospitalException {
        log.info("住院充值退款回调返回入参：responseNotifyRestVo-----------responseNotifyRestVo:{}", responseNotifyRestVo);
        // Uses the inpatient system sequence, so the signing key differs from the outpatient and
        // appointment handlers.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqZY());
        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new InHospitalException("验签失败，支付回调信息可能被篡改");
            }

            // 支付平台重发的同一退款通知：退款账单已记，不再处理
            if (servicePayBillMapper.countByRefundNo(responseNotifyRestVo.getRefundNo()) > 0) {
                return;
            }
            final Date now = new Date();

            final String orderSeq = responseNotifyRestVo.getOutTradeNo();
            // For this business the outTradeNo is the deposit's order sequence; the detail row
            // must exist, as it is dereferenced at once.
            final InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(orderSeq);
            inpatientDepositDetailEntity.setUpdateTime(now);
            inpatientDepositDetailEntity.setRemark("住院预缴费，退款成功");
            inpatientDepositDetailEntity.setStatus((byte) InpatientDepositDetailStatusEnum.REFUND.getValue().intValue());
            inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);

            // The pay order is found through the deposit detail's id, so the detail update must
            // come first to have that id at hand.
            final InpatientPayorderEntity inpatientPayorderEntity = inpatientPayorderEntityMapper.selectByInpatientDepositId(inpatientDepositDetailEntity.getId(), (byte) 1);
            inpatientPayorderEntity.setUpdateTime(now);
            inpatientPayorderEntity.setRemark("住院预缴费，退款成功");
            inpatientPayorderEntity.setPayStatus((byte) PayStatusEnum.HAS_PAY_OR_REFUND.getValue().intValue());
            inpatientPayorderEntityMapper.updateByPrimaryKey(inpatientPayorderEntity);

            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.REFUND_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.REFUNDED.getValue());
            servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
            servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
            servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
            servicePayBillEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
            servicePayBillEntity.setRefundNo(responseNotifyRestVo.getRefundNo());
            servicePayBillEntity.setOutRefundNo(responseNotifyRestVo.getOutRefundNo());
            servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());

            servicePayBillEntity.setRefundAmount(responseNotifyRestVo.getRefundMoney().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName()+"_"+serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            // Inserted before the HIS notification starts, so a resent notify is skipped even
            // while HIS retries are still pending.
            servicePayBillMapper.insertSelective(servicePayBillEntity);

            // The retry loop runs on the task executor, so this method returns without waiting for
            // the HIS result.
            if(inpatientPayorderEntity.getRefundType().equals(RefundChannelCodeEnum.HIS_REFUND.getValue())){
                inHospRepeatCallBackHis(responseNotifyRestVo, inpatientDepositDetailEntity);
            }
        } else {
            throw new InHospitalException("业务配置信息为空，退款回调失败");
        }
    }

    /**
     * Appointment refund: the status read once at entry decides the path. Auto-refund and
     * admin-refund statuses go through refundCallBack. Waiting-for-confirmation records are
     * updated here, may notify the HIS once and trigger a cancel message push. Every path that
     * passes the signature and duplicate checks inserts a bill row.
     */
    @Override
    public void appointRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("退号回调返回入参：responseNotifyRestVo-----------responseNotifyRestVo:{}", responseNotifyRestVo);
        // Uses the registration system sequence to choose the merchant config and signing key.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }

            // 支付平台重发的同一退款通知：退款账单已记，不再处理
            if (servicePayBillMapper.countByRefundNo(responseNotifyRestVo.getRefundNo()) > 0) {
                return;
            }
            final String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
            // Captured before refundCallBack runs; refundCallBack reloads and changes the record
            // itself, so the later WAIT_REFUND_CONFIRM test still sees this original status.
            final Integer appointStatus = appointmentRecordEntity.getAppointStatus();
            // refundCallBack works on its own copy of the record and writes the pay order by
            // sysAppointmentId, not through the entities loaded here.
            if (AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue().equals(appointStatus)) {
                refundCallBack(responseNotifyRestVo);
            }
            if (AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue().equals(appointStatus)) {
                refundCallBack(responseNotifyRestVo);
            }

            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.REFUND_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.REFUNDED.getValue());
            servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
            // Unlike the other handlers, the bill's organ id comes from the appointment record's
            // hospital code rather than the configured organ code.
            servicePayBillEntity.setOrganId(appointmentRecordEntity.getHospitalCode());
            servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
            servicePayBillEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
            servicePayBillEntity.setRefundNo(responseNotifyRestVo.getRefundNo());
            servicePayBillEntity.setOutRefundNo(responseNotifyRestVo.getOutRefundNo());
            servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
            servicePayBillEntity.setRefundAmount(responseNotifyRestVo.getRefundMoney().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName()+"_"+serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);
            // Records in any status other than the three tested here get only the bill row; the
            // record and pay order are left as they are.
            if (AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue().equals(appointStatus)) {
                // 待退款确认的挂号，收到退款回调之后更新为已退款
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
                appointmentRecordEntity.setReturnTransationId(responseNotifyRestVo.getRefundNo());//退款交易号--挂号明细
                appointmentRecordEntity.setReturnAmount(responseNotifyRestVo.getTotalAmount());// 退款总金额--挂号明细
                appointmentRecordEntity.setReturnPostId(responseNotifyRestVo.getMchId());
                appointmentRecordEntity.setRemark("退款成功");
                appointmentRecordEntity.setReturnAccdate(DateUtils.dateToString(responseNotifyRestVo.getRefundTime(), "yyyy-MM-dd HH:mm:ss"));
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                // The pay order is loaded and updated by primary key, so fields not set below keep
                // their stored values.
                AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.getBySysAppointmentId(sysAppointmentId);
                appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
                appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
                appointmentPayorderEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
                appointmentPayorderEntity.setRefundType((byte) RefundReason.FEFUND_NUMBER.getValue().intValue());
                appointmentPayorderEntity.setRefundMoney(responseNotifyRestVo.getTotalAmount());
                appointmentPayorderEntity.setRefundBillNo(responseNotifyRestVo.getRefundNo());
                appointmentPayorderEntity.setRefundRemrak("退款成功");
                appointmentPayorderEntity.setRemark("退号退款成功");
                log.info("退号回调更新appointmentPayOrder入参：------------appointmentPayorderEntity:{}", appointmentPayorderEntity);
                appointmentPayOrderMapper.updateByPrimaryKeySelective(appointmentPayorderEntity);
                //退款渠道为his时，重新发起his回调
                if (null != appointmentPayorderEntity && appointmentPayorderEntity.getRefundChannelCode().equals(RefundChannelCodeEnum.HIS_REFUND.getValue().byteValue())) {
                    // A single synchronous attempt; on failure the record's remark, set to 退款成功
                    // above, is overwritten with the HIS failure remark.
                    appointRepeatCallBackHis(responseNotifyRestVo, appointmentRecordEntity);
                }
                // The cancel message is pushed on the executor, so a slow or failing push does not
                // delay or fail this notify.
                taskExecutor.execute(() -> pushService.appointmentCancelMsgPush(appointmentRecordEntity));
            }
        } else {
            throw new AppointmentException("业务配置信息为空，退款回调失败");
        }
    }

    /**
     * Same-day registration refund: always runs refundCallBack, notifies the HIS when the pay
     * order's refund channel is HIS, and inserts the bill last. Config comes from the general
     * system sequence rather than a business-specific one.
     */
    @Override
    public void dayRegistRefundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("退号回调返回入参：responseNotifyRestVo-----------responseNotifyRestVo:{}", responseNotifyRestVo);
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
        if (null != serviceMerchantConfigEntity) {

            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }

            // 支付平台重发的同一退款通知：退款账单已记，不再处理
            if (servicePayBillMapper.countByRefundNo(responseNotifyRestVo.getRefundNo()) > 0) {
                return;
            }

            //退款回调
            refundCallBack(responseNotifyRestVo);
            // Read after refundCallBack, so the refund fields it wrote are already in this row.
            AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(responseNotifyRestVo.getOutTradeNo());
            if (null != appointmentPayorderEntity && appointmentPayorderEntity.getRefundChannelCode().equals(RefundChannelCodeEnum.HIS_REFUND.getValue().byteValue())) {
                // The record is reloaded after refundCallBack, so the HIS request is built from
                // the updated refund status and return fields.
                AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(responseNotifyRestVo.getOutTradeNo());
                //发送his回调
                appointRepeatCallBackHis(responseNotifyRestVo, appointmentRecordEntity);
            }

            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.REFUND_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.REFUNDED.getValue());
            servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
            servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
            servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
            servicePayBillEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
            servicePayBillEntity.setRefundNo(responseNotifyRestVo.getRefundNo());
            servicePayBillEntity.setOutRefundNo(responseNotifyRestVo.getOutTradeNo());
            servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
            servicePayBillEntity.setRefundAmount(responseNotifyRestVo.getRefundMoney().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName()+"_"+serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            // Here the HIS call precedes the bill insert, so an exception thrown by that call
            // leaves no bill and lets a resent notify run again.
            servicePayBillMapper.insertSelective(servicePayBillEntity);
        } else {
            throw new AppointmentException("业务配置信息为空，退款回调失败");
        }
    }
    /**
     * 挂号退款通知 his（网关 REFUND_NOTICE），his 应答 code 为 "1" 时返回 true；
     * his 不通或拒绝时返回 false，由 appointRepeatCallBackHis 在挂号记录上记下"回调his失败"
     */
    private boolean refundCallBackToHis(ResponseRefundNotifyRestVo responseRefundNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("orderNo", appointmentRecordEntity.getSysAppointmentId());
        body.put("appointId", appointmentRecordEntity.getAppointmentId());
        body.put("receiptId", appointmentRecordEntity.getReceptId());
        body.put("cardNo", appointmentRecordEntity.getPatientCardNo());
        body.put("patientId", appointmentRecordEntity.getPatientId());
        body.put("tradeNo", appointmentRecordEntity.getPayTransationId());
        // The appointment path sends the record's hospital code and channel code to the gateway;
        // the medical path sends the configured organ code and no channel.
        return refundNoticeToHis(responseRefundNotifyRestVo, body, appointmentRecordEntity.getHospitalCode(), appointmentRecordEntity.getChannelCode());
    }

    /**
     * 门诊缴费 / 住院预缴退款通知 his（网关 REFUND_NOTICE），his 应答 code 为 "1" 时返回 true；
     * 返回 false 时 outPatientRepeatCallBackHis、inHospRepeatCallBackHis 每五分钟重试，最多五次
     */
    private boolean refundCallBackToHisForMedical(ResponseRefundNotifyRestVo responseRefundNotifyRestVo,String orderNo,String admId) {
        // LinkedHashMap keeps keys in insertion order: business identifiers first, then the refund
        // fields added by refundNoticeToHis.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("orderNo", orderNo);
        body.put("admId", admId);
        body.put("tradeNo", responseRefundNotifyRestVo.getDealTradeNo());
        // Outpatient callers pass the order's admId; the inpatient caller passes an empty string.
        return refundNoticeToHis(responseRefundNotifyRestVo, body, propertiesConstant.getOrganCode(), null);
    }

    /**
     * 退款信息加入请求体后通知 his，his 应答 code 为 "1" 时返回 true
     */
    private boolean refundNoticeToHis(ResponseRefundNotifyRestVo responseRefundNotifyRestVo, Map<String, Object> body, String organCode, String channel) {
        // Adds the refund fields to the caller's map in place, so the body holds both the
        // identifiers and the refund data.
        body.put("refundNo", responseRefundNotifyRestVo.getRefundNo());
        body.put("outRefundNo", responseRefundNotifyRestVo.getOutRefundNo());
        body.put("refundMoney", responseRefundNotifyRestVo.getRefundMoney());
        body.put("totalAmount", responseRefundNotifyRestVo.getTotalAmount());
        // Refund time is sent as text in yyyy-MM-dd HH:mm:ss form, the same format used for the
        // appointment record's return date.
        body.put("refundTime", DateUtils.dateToString(responseRefundNotifyRestVo.getRefundTime(), "yyyy-MM-dd HH:mm:ss"));
        GatewayRequest<Map<String, Object>> gatewayRequest = new GatewayRequest<>();
        gatewayRequest.setBody(body);
        gatewayRequest.setChannel(channel);
        gatewayRequest.setOrganCode(organCode);
        gatewayRequest.setKeyWord("refundNotice");
        // The request's transaction id and the id passed to requestHis are two separate nextId
        // calls, so they differ.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("退款通知his入参：{}", gatewayRequest);
        GatewayResponse<Object> gatewayResponse = new GateWayCommonUtil<Object>().requestHis(String.valueOf(snowflakeIdWorker.nextId()),
                organCode, RouteEnum.REFUND_NOTICE.getValue(), gatewayRequest, Object.class);
        log.info("退款通知his出参：{}", gatewayResponse);
        // A null response counts as failure, so callers retry or record the failure instead of
        // assuming success.
        return null != gatewayResponse && HIS_SUCCESS.equals(gatewayResponse.getCode());
    }

    /**
     * 门诊缴费回调，重新发起his回调
     *
     * @param responseNotifyRestVo  退款返回参数
     * @param opBusinessOrderEntity 门诊缴费订单
     */
    private void outPatientRepeatCallBackHis(final ResponseRefundNotifyRestVo responseNotifyRestVo, final OpBusinessOrderEntity opBusinessOrderEntity) {
        //重新发起回调his
        taskExecutor.execute(() -> {
            // i counts attempts from 1; the loop makes at most count attempts, sleeping five
            // minutes between them.
            int i = 1;
            int count = 5;
            while (true) {
                log.info("---------his发起退款，进行回调，通知his-------第{}次", i);
                boolean isSuccess = refundCallBackToHisForMedical(
                        responseNotifyRestVo,
                        opBusinessOrderEntity.getOutPatientId(),
                        opBusinessOrderEntity.getAdmId());
                // Trace: attempt 1 fails and i becomes 2, not above 5, so it sleeps; attempts 2 to
                // 4 do the same; attempt 5 fails and i becomes 6, above 5, so it records the
                // failure and stops.
                ++i;
                if (!isSuccess) {
                    if (i > count) {
                        // Only the remark changes; the order keeps the refunded status already
                        // written by the handler.
                        opBusinessOrderEntity.setRemark("退款成功，回调his失败");
                        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
                        break;
                    }
                } else {
                    break;
                }
                try {
                    // Waits five minutes between attempts; an interrupt restores the thread's
                    // interrupt flag and stops retrying without recording a failure remark.
                    Thread.sleep(300000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        });
    }


    /**
     * 住院回调，重新发起his回调
     *
     * @param responseNotifyRestVo            退款返回参数
     * @param inpatientDepositDetailEntity 业务缴费信息
     */
    private void inHospRepeatCallBackHis(final ResponseRefundNotifyRestVo responseNotifyRestVo, final InpatientDepositDetailEntity inpatientDepositDetailEntity) {
        //重新发起回调his
        taskExecutor.execute(() -> {
            // Same schedule as the outpatient loop: up to five attempts spaced five minutes apart,
            // with the failure remark written only after the fifth.
            int i = 1;
            int count = 5;
            while (true) {
                log.info("---------his发起退款，进行回调，通知his-------第{}次", i);
                boolean isSuccess = refundCallBackToHisForMedical(
                        responseNotifyRestVo,
                        inpatientDepositDetailEntity.getOrderSeq(),
                        "");
                ++i;
                if (!isSuccess) {
                    if (i > count) {
                        // The entity captured by the lambda is the one the handler already wrote
                        // as refunded, so only the remark changes when it is written again.
                        inpatientDepositDetailEntity.setRemark("退款成功，回调his失败");
                        inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);
                        break;
                    }
                } else {
                    break;
                }
                try {
                    // 300000 ms is five minutes; the full retry sequence holds one TaskExecutor
                    // thread for about twenty minutes, and an interrupt ends the loop.
                    Thread.sleep(300000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        });
    }

    /**
     * 挂号回调，重新发起his回调
     *
     * @param responseNotifyRestVo     退款返回参数
     * @param appointmentRecordEntity 挂号信息
     */
    private void appointRepeatCallBackHis(final ResponseRefundNotifyRestVo responseNotifyRestVo, final AppointmentRecordEntity appointmentRecordEntity) {
        // No retry here, unlike the medical loops; a failure is only noted on the appointment
        // record.
        boolean hisNotified = refundCallBackToHis(responseNotifyRestVo, appointmentRecordEntity);
        if (!hisNotified) {
            appointmentRecordEntity.setRemark("退款成功，回调his失败");
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        }
    }


    /**
     * Shared by the appointment and same-day registration handlers. It reloads the appointment
     * record by outTradeNo, marks it refunded with the notify's refund data, and updates the pay
     * order's refund fields by sysAppointmentId.
     */
    private void refundCallBack(ResponseRefundNotifyRestVo responseNotifyRestVo) {
        log.info("退款回调返回入参：responseNotifyRestVo-----------responseNotifyRestVo:{}", responseNotifyRestVo);
            final String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
            // The record must exist; a null result would throw on the next line, before any write.
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
            // No status guard here; a repeated notify of the same refund number is skipped by the
            // callers before it gets here.
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
            appointmentRecordEntity.setReturnTransationId(responseNotifyRestVo.getRefundNo());//退款交易号--挂号明细
            appointmentRecordEntity.setReturnAmount(responseNotifyRestVo.getTotalAmount());// 退款总金额--挂号明细
            appointmentRecordEntity.setReturnPostId(responseNotifyRestVo.getMchId());
            appointmentRecordEntity.setRemark("退款成功");
            appointmentRecordEntity.setReturnAccdate(DateUtils.dateToString(responseNotifyRestVo.getRefundTime(), "yyyy-MM-dd HH:mm:ss"));
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            // A fresh entity carrying only refund fields and sysAppointmentId, with no primary key
            // set, so the update is keyed by sysAppointmentId.
            AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
            appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
            appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
            appointmentPayorderEntity.setRefundTime(responseNotifyRestVo.getRefundTime());
            appointmentPayorderEntity.setRefundType((byte) RefundReason.FEFUND_NUMBER.getValue().intValue());
            appointmentPayorderEntity.setRefundMoney(responseNotifyRestVo.getTotalAmount());
            appointmentPayorderEntity.setRefundBillNo(responseNotifyRestVo.getRefundNo());
            appointmentPayorderEntity.setRefundRemrak("退款成功");
            appointmentPayorderEntity.setRemark("退款成功");
            log.info("自动退款更新appointmentPayOrder入参：------------appointmentPayorderEntity:{}", appointmentPayorderEntity);
            // Writes the refund status, time, type, money, bill number and remarks set above to
            // the pay order row or rows matching sysAppointmentId.
            appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
     }

}
