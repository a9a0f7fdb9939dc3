/*
 * Runs the medical record copy order flow, along with the packages that orders are placed on. A
 * new order takes its name and price from an online package and starts waiting for review, with a
 * delayed message queued for timeout handling. Review, payment, delivery, pickup and cancellation
 * each load the order by order number and check its current status before writing a new one.
 * Payment goes through the payment client in two calls, create order and then prepay, and the
 * resulting pay package is cached in Redis under the order number plus a suffix. The
 * payment-success and cancel paths delete that cache entry. Each status is stored as the string
 * form of an enum value, and the helpers at the end do the conversion and comparison.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.tormeria.api.PaymentClient;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.hkdhisfront.payment.AttachParams;
import com.tormeria.hkdhisfront.payment.CreateOrderRequest;
import com.tormeria.hkdhisfront.payment.CreateOrderResponse;
import com.tormeria.hkdhisfront.payment.PrepayRequest;
import com.tormeria.hkdhisfront.payment.PrepayResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.MedicalAppointmentStatusEnum;
import com.tormeria.wisdommedical.mapper.MedicalAppointmentInfoMapper;
import com.tormeria.wisdommedical.mapper.MedicalRecordPackageMapper;
import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;
import com.tormeria.wisdommedical.model.MedicalRecordPackageEntity;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.MedicalAppointmentInfoReq;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.MedicalRecordReviewReq;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.res.MedicalAppointmentInfoRes;
import com.tormeria.wisdommedical.pojo.vo.reqvo.AfterConsultationVo;
import com.tormeria.wisdommedical.service.MedicalAppointmentInfoService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.MedicalRecordAppointmentMqUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

/**
 * 病案复印服务实现类
 * 订单状态: 待审核 -> 审核不通过 | 待支付 -> 待发货(邮寄) | 待自提(其他) -> 已发货 -> 已完成; 未支付的订单可取消
 */
@Service
public class MedicalAppointmentInfoServiceImpl extends ServiceImpl<MedicalAppointmentInfoMapper, MedicalAppointmentInfoEntity> implements MedicalAppointmentInfoService {

    /**
     * The int results of the package methods mix row counts with CODE_REFUSED, so callers have to
     * check for 888888 before treating a result as a count.
     */
    private static final Logger log = LoggerFactory.getLogger(MedicalAppointmentInfoServiceImpl.class);

    /** 套餐已存在 / 套餐有待审核订单 */
    private static final int CODE_REFUSED = 888888;
    /** 套餐编号有误 */
    private static final String CODE_UNKNOWN_PACKAGE = "8888888";
    /** 支付包缓存 key 后缀 */
    private static final String PAY_CACHE_SUFFIX = "_medical_pay";
    /** 支付平台机构编码, 与病案复印支付回调一致 */
    private static final String PAY_ORGAN_CODE = "UNHIS";

    @Autowired
    private MedicalRecordPackageMapper medicalRecordPackageMapper;
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private MedicalRecordAppointmentMqUtil medicalRecordAppointmentMqUtil;
    @Autowired
    private RabbitTemplate rabbitTemplate;
    @Autowired
    private PaymentClient paymentClient;
    @Autowired
    private JedisCluster jedisCluster;
    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    private PushService pushService;

    /**
     * 按条件分页查询订单, 条件为空时不限
     */
    @Override
    public MedicalAppointmentInfoRes getOrderList(MedicalAppointmentInfoReq reqVo) {
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq(StringUtils.isNotBlank(reqVo.getOrderNumber()), "orderNumber", reqVo.getOrderNumber())
                .like(StringUtils.isNotBlank(reqVo.getPatientName()), "patientName", reqVo.getPatientName())
                .eq(StringUtils.isNotBlank(reqVo.getOrderStatus()), "orderStatus", reqVo.getOrderStatus())
                .eq(StringUtils.isNotBlank(reqVo.getOpenId()), "openId", reqVo.getOpenId())
                .ge(StringUtils.isNotBlank(reqVo.getStartDate()), "createTime", reqVo.getStartDate() + " 00:00:00")
                .le(StringUtils.isNotBlank(reqVo.getEndDate()), "createTime", reqVo.getEndDate() + " 23:59:59");
        // 分页: 默认第1页, 每页10条
        int pageNum = reqVo.getPageNum() == null || reqVo.getPageNum() < 1 ? 1 : reqVo.getPageNum();
        int pageSize = reqVo.getPageSize() == null || reqVo.getPageSize() < 1 ? 10 : reqVo.getPageSize();
        // Results are sorted newest first by createTime, and the total is the count of all
        // matching rows, not only those on the page.
        Page<MedicalAppointmentInfoEntity> page = baseMapper.selectPage(new Page<>(pageNum, pageSize), queryWrapper.orderByDesc("createTime"));
        MedicalAppointmentInfoRes res = new MedicalAppointmentInfoRes();
        res.setList(page.getRecords());
        res.setTotal(page.getTotal());
        return res;
    }

    /**
     * 根据订单编号获取订单详情
     */
    @Override
    public MedicalAppointmentInfoEntity getOrderDetails(String orderNumber) {
        return getByOrderNumber(orderNumber);
    }

    /**
     * 病案审核: 1 通过 -> 待支付; 0 不通过 -> 审核不通过并推送
     */
    @Override
    public int medicalRecordReview(MedicalRecordReviewReq vo) {
        // A missing order and an order in the wrong status both return 0, the same as a failed
        // update, so the caller cannot tell them apart.
        MedicalAppointmentInfoEntity entity = getByOrderNumber(vo.getOrderNumber());
        if (entity == null || !isStatus(entity, MedicalAppointmentStatusEnum.WAIT_FOR_REVIEW)) {
            log.error("病案审核失败, 订单不存在或不是待审核状态->{}", vo.getOrderNumber());
            return 0;
        }
        // Only "1" passes review. Any other value, including null, counts as a rejection.
        boolean pass = "1".equals(vo.getReviewResult());
        entity.setOrderStatus(statusOf(pass ? MedicalAppointmentStatusEnum.WAIT_FOR_PAYMENT : MedicalAppointmentStatusEnum.REVIEW_FAILED));
        // A blank review remark does not overwrite one that is already stored.
        if (StringUtils.isNotBlank(vo.getReviewRemarks())) {
            entity.setReviewRemarks(vo.getReviewRemarks());
        }
        entity.setUpdateTime(new Date());
        int i = baseMapper.updateById(entity);
        // The rejection push is sent only when the update wrote a row. A push failure is logged
        // and does not change the returned count.
        if (i > 0 && !pass) {
            try {
                pushService.medicalRecordFailedPush(entity.getOrderNumber());
            } catch (Exception e) {
                log.error("病案审核不通过推送失败->{}", entity.getOrderNumber(), e);
            }
        }
        return i;
    }

    /**
     * 物流发货: 待发货 -> 已发货, 并推送发货消息
     */
    @Override
    public int medicalRecordsSent(String express, String expressNumber, String orderNumber) {
        // Orders that are PAID are accepted here as well as WAIT_FOR_DELIVERY orders.
        MedicalAppointmentInfoEntity entity = getByOrderNumber(orderNumber);
        if (entity == null || !(isStatus(entity, MedicalAppointmentStatusEnum.WAIT_FOR_DELIVERY)
                || isStatus(entity, MedicalAppointmentStatusEnum.PAID))) {
            log.error("病案发货失败, 订单不存在或不是待发货状态->{}", orderNumber);
            return 0;
        }
        entity.setExpress(express);
        entity.setExpressNumber(expressNumber);
        entity.setOrderStatus(statusOf(MedicalAppointmentStatusEnum.DELIVERED));
        entity.setRemarks("病案已发货,请注意查收");
        entity.setOrderRemarks("病案已发货,请注意查收");
        entity.setUpdateTime(new Date());
        // The express company and number are saved in the same update as the DELIVERED status, so
        // the push only fires once the tracking data is stored.
        int i = baseMapper.updateById(entity);
        if (i > 0) {
            try {
                pushService.medicalRecordDeliveryPush(orderNumber);
            } catch (Exception e) {
                log.error("病案发货推送失败->{}", orderNumber, e);
            }
        }
        return i;
    }

    /**
     * 确认取件: 已发货 / 待自提 -> 已完成
     */
    @Override
    public int confirmPickup(String orderNumber) {
        // Both the delivered path and the self-pickup path end here, in COMPLETED.
        MedicalAppointmentInfoEntity entity = getByOrderNumber(orderNumber);
        if (entity == null || !(isStatus(entity, MedicalAppointmentStatusEnum.DELIVERED)
                || isStatus(entity, MedicalAppointmentStatusEnum.WAITING_FOR_PICK_UP))) {
            log.error("确认取件失败, 订单不存在或不是已发货/待自提状态->{}", orderNumber);
            return 0;
        }
        entity.setOrderStatus(statusOf(MedicalAppointmentStatusEnum.COMPLETED));
        entity.setRemarks("病案已领取,订单已完成");
        entity.setOrderRemarks("病案已领取,订单已完成");
        entity.setUpdateTime(new Date());
        return baseMapper.updateById(entity);
    }

    /**
     * 所有病案套餐
     */
    @Override
    public List<MedicalRecordPackageEntity> getAllMedicalRecordPackage() {
        // A null wrapper puts no condition on the query, so every package is returned whatever its
        // status.
        return medicalRecordPackageMapper.selectList(null);
    }

    /**
     * 按状态查询病案套餐
     */
    @Override
    public List<MedicalRecordPackageEntity> getAllMedicalRecordPackageStatus(String packageStatus) {
        QueryWrapper<MedicalRecordPackageEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("packageStatus", packageStatus);
        return medicalRecordPackageMapper.selectList(queryWrapper);
    }

    /**
     * 套餐状态变更: 1 上线, 2 下线, 0 删除(有待审核订单时不能删除)
     */
    @Override
    public int medicalRecordsPackageStatus(String status, String packageNo) {
        // Status "0" deletes the package rows, "1" and "2" update them, and any other value
        // changes nothing and returns 0.
        QueryWrapper<MedicalRecordPackageEntity> packageWrapper = new QueryWrapper<>();
        packageWrapper.eq("packageNo", packageNo);
        if ("0".equals(status)) {
            QueryWrapper<MedicalAppointmentInfoEntity> orderWrapper = new QueryWrapper<>();
            // Only WAIT_FOR_REVIEW orders block a delete. Orders on the package in any other
            // status do not stop it.
            orderWrapper.eq("packageNo", packageNo).eq("orderStatus", statusOf(MedicalAppointmentStatusEnum.WAIT_FOR_REVIEW));
            if (baseMapper.selectCount(orderWrapper) > 0) {
                log.error("病案套餐有待审核订单, 不能删除->{}", packageNo);
                return CODE_REFUSED;
            }
            return medicalRecordPackageMapper.delete(packageWrapper);
        }
        if (!"1".equals(status) && !"2".equals(status)) {
            return 0;
        }
        // Only the fields set here are changed, on every row with the given packageNo.
        MedicalRecordPackageEntity update = new MedicalRecordPackageEntity();
        update.setPackageStatus(status);
        update.setUpdateTime(new Date());
        return medicalRecordPackageMapper.update(update, packageWrapper);
    }

    /**
     * 新增病案套餐, 套餐编号已存在时返回 888888
     */
    @Override
    public int instMedicalRecordPackage(MedicalRecordPackageEntity medicalRecordPackageEntity) {
        // The duplicate check uses getPackage, which returns null for a blank packageNo, so a
        // blank number is not treated as a duplicate.
        if (getPackage(medicalRecordPackageEntity.getPackageNo()) != null) {
            log.error("病案套餐已存在->{}", medicalRecordPackageEntity.getPackageNo());
            return CODE_REFUSED;
        }
        // The id is cleared so the database assigns it, whatever the caller sent. Both timestamps
        // are set by the server.
        medicalRecordPackageEntity.setId(null);
        medicalRecordPackageEntity.setCreateTime(new Date());
        medicalRecordPackageEntity.setUpdateTime(new Date());
        return medicalRecordPackageMapper.insert(medicalRecordPackageEntity);
    }

    /**
     * 创建病案复印订单: 新订单号, 套餐价格, 待审核; 并发送订单超时消息
     * 套餐不存在或已下线返回 "8888888", 保存失败返回空串
     */
    @Override
    public String createMedicalAppointment(MedicalAppointmentInfoEntity appointmentMedicalRecord) {
        MedicalRecordPackageEntity packageEntity = getPackage(appointmentMedicalRecord.getPackageNo());
        // Status "2" is the same offline value that medicalRecordsPackageStatus writes, so an
        // order cannot be placed on an offline package.
        if (packageEntity == null || "2".equals(packageEntity.getPackageStatus())) {
            log.error("病案套餐编号有误->{}", appointmentMedicalRecord.getPackageNo());
            return CODE_UNKNOWN_PACKAGE;
        }
        String orderNumber = String.valueOf(snowflakeIdWorker.nextId());
        // Id, price, status, transaction id and pay time from the caller are all overwritten, so a
        // client cannot set its own price or skip review.
        appointmentMedicalRecord.setId(null);
        appointmentMedicalRecord.setOrderNumber(orderNumber);
        appointmentMedicalRecord.setPackageName(packageEntity.getPackageName());
        appointmentMedicalRecord.setOrderPayAmount(packageEntity.getPackagePrice());
        appointmentMedicalRecord.setOrderStatus(statusOf(MedicalAppointmentStatusEnum.WAIT_FOR_REVIEW));
        appointmentMedicalRecord.setTransactionId(null);
        appointmentMedicalRecord.setPayTime(null);
        appointmentMedicalRecord.setCreateTime(new Date());
        appointmentMedicalRecord.setUpdateTime(new Date());
        if (baseMapper.insert(appointmentMedicalRecord) < 1) {
            log.error("病案复印订单保存失败->{}", JSON.toJSONString(appointmentMedicalRecord));
            return "";
        }
        // A failure to send the timeout message is only logged. The order is already saved, and
        // its number is still returned.
        try {
            // 订单超时检查消息
            medicalRecordAppointmentMqUtil.senderDelayedOrderNumber(rabbitTemplate, orderNumber);
        } catch (Exception e) {
            log.error("病案复印订单超时消息发送失败->{}", orderNumber, e);
        }
        return orderNumber;
    }

    /**
     * 病案复印支付: 待支付的订单先取 redis 缓存的支付包, 否则在支付平台创建交易订单并预下单
     */
    @Override
    public BaseResponse<String> payMedicalAppointment(String orderNumber) {
        MedicalAppointmentInfoEntity entity = getByOrderNumber(orderNumber);
        if (entity == null) {
            log.error("病案复印支付->未查询到订单信息{}", orderNumber);
            return BaseResponse.error("未查到订单信息");
        }
        if (!isStatus(entity, MedicalAppointmentStatusEnum.WAIT_FOR_PAYMENT)) {
            return BaseResponse.error("当前订单不是待支付状态");
        }
        // Cache hit: the stored pay package is returned, so repeated clicks within two hours
        // neither create a second trade nor repeat the prepay.
        String payment = jedisCluster.get(orderNumber + PAY_CACHE_SUFFIX);
        if (StringUtils.isNotBlank(payment)) {
            return BaseResponse.success(payment);
        }
        //远程调用平台，创建交易订单
        FrontRequest<CreateOrderRequest> request = buildCreateOrderRequest(entity);
        // Both platform calls use the same fixed organ code.
        request.setOrganCode(PAY_ORGAN_CODE);
        log.info("病案复印支付创建订单入参->{}", JSON.toJSONString(request));
        FrontResponse<CreateOrderResponse> createOrderFrontResponse = paymentClient.createOrder(request);
        // A failed call is a null response, a code other than "1", or an empty body. The order is
        // left unchanged, so a later call starts over.
        if (Objects.isNull(createOrderFrontResponse) || !"1".equals(createOrderFrontResponse.getCode())
                || Objects.isNull(createOrderFrontResponse.getBody())) {
            log.error("【病案复印支付】创建交易订单失败{}", JSON.toJSONString(createOrderFrontResponse));
            return BaseResponse.error("调用源启支付平台，创建收款订单失败");
        }
        // 交易单号存入 transactionId, 支付回调的交货申请用它
        entity.setTransactionId(createOrderFrontResponse.getBody().getTradeNo());
        //远程调用平台，预支付
        FrontRequest<PrepayRequest> prepayRequest = buildPrepayRequest(entity);
        prepayRequest.setOrganCode(PAY_ORGAN_CODE);
        log.info("病案复印支付预支付入参->{}", JSON.toJSONString(prepayRequest));
        FrontResponse<PrepayResponse> prepayFrontResponse = paymentClient.prepay(prepayRequest);
        if (Objects.isNull(prepayFrontResponse) || !"1".equals(prepayFrontResponse.getCode())
                || Objects.isNull(prepayFrontResponse.getBody())) {
            log.error("【病案复印支付】预支付下单失败{}", JSON.toJSONString(prepayFrontResponse));
            return BaseResponse.error("调用源启支付平台，预下单失败");
        }
        // 将 payMsg 中的 package 字段另存为 packageValue，再传给前端
        JSONObject jsonObject = JSONObject.parseObject(prepayFrontResponse.getBody().getPayMsg());
        // The value under "package" is copied to "packageValue", and the original key is kept too.
        jsonObject.put("packageValue", jsonObject.get("package"));
        // 将 预支付 结果缓存到 redis，两小时过期
        jedisCluster.set(orderNumber + PAY_CACHE_SUFFIX, jsonObject.toJSONString());
        // 7200 seconds is two hours. The TTL is set in a separate call from the value.
        jedisCluster.expire(orderNumber + PAY_CACHE_SUFFIX, 7200);
        // 保存交易单号
        entity.setUpdateTime(new Date());
        // This write persists the trade number set above. If the prepay failed, the method
        // returned before this point and nothing was saved.
        baseMapper.updateById(entity);
        return BaseResponse.success(jsonObject.toJSONString());
    }

    /**
     * 支付成功: 记录交易号与支付时间, 邮寄 -> 待发货, 其他 -> 待自提 (与支付回调一致), 并推送
     */
    @Override
    public void medicalRecordsPaidSuccessfully(String outTradeNo, String transactionId) {
        MedicalAppointmentInfoEntity entity = getByOrderNumber(outTradeNo);
        if (entity == null) {
            log.error("病案复印支付成功->未查询到订单信息{}", outTradeNo);
            return;
        }
        // Repeated or late payment callbacks find the order no longer in WAIT_FOR_PAYMENT and
        // return without writing anything, so the order is processed only once.
        if (!isStatus(entity, MedicalAppointmentStatusEnum.WAIT_FOR_PAYMENT)) {
            log.info("病案复印订单不是待支付状态, 不再处理->{}", outTradeNo);
            return;
        }
        entity.setTransactionId(transactionId);
        entity.setPayTime(new Date());
        // The exact string "邮寄" selects mailing, and any other method, including null, selects
        // self-pickup. For example, a mailed order goes to WAIT_FOR_DELIVERY, and
        // medicalRecordsSent then moves it to DELIVERED.
        if (Objects.equals("邮寄", entity.getAppointmentMethod())) {
            entity.setOrderStatus(statusOf(MedicalAppointmentStatusEnum.WAIT_FOR_DELIVERY));
            entity.setRemarks("复印完成即将发货,请您注意消息通知");
            entity.setOrderRemarks("复印完成即将发货,请您注意消息通知");
        } else {
            entity.setOrderStatus(statusOf(MedicalAppointmentStatusEnum.WAITING_FOR_PICK_UP));
            entity.setRemarks("请您尽快去医院病案室领取病案");
            entity.setOrderRemarks("请您尽快去医院病案室领取病案");
        }
        entity.setUpdateTime(new Date());
        baseMapper.updateById(entity);
        // The cached pay package is deleted so a paid order no longer hands out prepay data.
        jedisCluster.del(outTradeNo + PAY_CACHE_SUFFIX);
        try {
            pushService.medicalRecordPaymentPush(outTradeNo);
        } catch (Exception e) {
            log.error("病案复印支付成功推送失败->{}", outTradeNo, e);
        }
    }

    /**
     * 取消订单: 只有未支付(待审核/待支付)的订单可取消
     */
    @Override
    public BaseResponse<String> cancelOrder(String orderNumber) {
        MedicalAppointmentInfoEntity entity = getByOrderNumber(orderNumber);
        if (entity == null) {
            return BaseResponse.error("未查到订单信息");
        }
        // Only orders waiting for review or waiting for payment can be cancelled. Paid, delivered,
        // completed and already cancelled orders are refused.
        if (!isStatus(entity, MedicalAppointmentStatusEnum.WAIT_FOR_REVIEW)
                && !isStatus(entity, MedicalAppointmentStatusEnum.WAIT_FOR_PAYMENT)) {
            return BaseResponse.error("当前订单已支付或已结束，不能取消");
        }
        entity.setOrderStatus(statusOf(MedicalAppointmentStatusEnum.CANCELLED));
        entity.setRemarks("订单已取消");
        entity.setOrderRemarks("订单已取消");
        entity.setUpdateTime(new Date());
        if (baseMapper.updateById(entity) < 1) {
            return BaseResponse.error("取消订单失败");
        }
        // The cache entry is deleted only after the update succeeds, so a cancelled order cannot
        // reuse a prepay package that is still cached.
        jedisCluster.del(orderNumber + PAY_CACHE_SUFFIX);
        return BaseResponse.success("订单已取消");
    }

    /**
     * 备注内容推送: 以留言通知(pushAfterConsultation)推送订单备注, 按住院号找用户
     */
    @Override
    public BaseResponse<String> pustNote(String orderNumber) {
        MedicalAppointmentInfoEntity entity = getByOrderNumber(orderNumber);
        if (entity == null) {
            return BaseResponse.error("未查到订单信息");
        }
        // remarks is used when it is non-blank, otherwise orderRemarks. If both are blank, nothing
        // is pushed.
        String note = StringUtils.defaultIfBlank(entity.getRemarks(), entity.getOrderRemarks());
        if (StringUtils.isBlank(note)) {
            return BaseResponse.error("当前订单没有备注");
        }
        AfterConsultationVo vo = new AfterConsultationVo();
        // 非1: cardNo 为住院号
        vo.setType(2);
        vo.setCardNo(entity.getInpatientNo());
        vo.setPatientName(entity.getPatientName());
        vo.setDeptName("病案室");
        vo.setDocName("病案室");
        // The visit time sent is the order's creation date, and both department and doctor carry
        // the same fixed label.
        vo.setTime(DateUtils.dateToSimpleString(entity.getCreateTime()));
        vo.setRemark(note);
        // Unlike the other push calls in this class, a push failure here is reported to the caller
        // as an error.
        try {
            pushService.pushAfterConsultation(vo);
        } catch (Exception e) {
            log.error("病案复印备注推送失败->{}", orderNumber, e);
            return BaseResponse.error("推送失败");
        }
        return BaseResponse.success("推送成功");
    }

    /**
     * Returns null when no order has that number, and every caller checks for null before using
     * the result.
     */
    private MedicalAppointmentInfoEntity getByOrderNumber(String orderNumber) {
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("orderNumber", orderNumber);
        return baseMapper.selectOne(queryWrapper);
    }

    /**
     * A blank number returns null without a query. LIMIT 1 makes duplicate package numbers give a
     * single row.
     */
    private MedicalRecordPackageEntity getPackage(String packageNo) {
        if (StringUtils.isBlank(packageNo)) {
            return null;
        }
        QueryWrapper<MedicalRecordPackageEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("packageNo", packageNo).last("LIMIT 1");
        return medicalRecordPackageMapper.selectOne(queryWrapper);
    }

    /**
     * Statuses are stored as strings, so the enum value is compared in its toString form.
     */
    private static String statusOf(MedicalAppointmentStatusEnum status) {
        return status.getValue().toString();
    }

    /**
     * The stored status is the argument of equals, so a null orderStatus simply matches nothing.
     */
    private static boolean isStatus(MedicalAppointmentInfoEntity entity, MedicalAppointmentStatusEnum status) {
        return statusOf(status).equals(entity.getOrderStatus());
    }

    //封装创建交易订单参数对象
    private FrontRequest<CreateOrderRequest> buildCreateOrderRequest(MedicalAppointmentInfoEntity entity) {
        FrontRequest<CreateOrderRequest> request = new FrontRequest<>();
        //创建全局流水号
        request.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        // The package price saved on the order is used as both pay amount and total, so no
        // discount is applied.
        BigDecimal amount = entity.getOrderPayAmount();
        CreateOrderRequest createOrderRequest = CreateOrderRequest.builder()
                .businessId(entity.getOrderNumber())
                .goodsCode("medical_record_copy")
                .identityId(entity.getInpatientNo())
                .isAgency("false")
                .macNumber("互医微信小程序")
                .name(entity.getPatientName())
                .operator("zwby")
                .orderBody("互联网医院小程序病案复印")
                .payAmount(amount)
                .totalAmount(amount)
                .build();
        // The single goods line carries quantity 1.0 and unit price equal to the whole amount. A
        // blank package name falls back to a generic label.
        List<CreateOrderRequest.GoodsList> goodsList = new ArrayList<>();
        goodsList.add(CreateOrderRequest.GoodsList.builder()
                .goodsAmount(amount)
                .goodsName(StringUtils.defaultIfBlank(entity.getPackageName(), "病案复印"))
                .goodsPrice(amount)
                .goodsQuantity(new BigDecimal("1.0"))
                .goodsSpec("1")
                .build());
        createOrderRequest.setGoodsList(goodsList);
        request.setBody(createOrderRequest);
        return request;
    }

    //封装预支付入参对象
    private FrontRequest<PrepayRequest> buildPrepayRequest(MedicalAppointmentInfoEntity entity) {
        FrontRequest<PrepayRequest> request = new FrontRequest<>();
        // The prepay gets its own transaction id, separate from the one used to create the order.
        request.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        String notifyUrl = propertiesConstant.getMedicalRecordPayNotifyUrl();
        // requestNo is the local order number, and tradeNo is the platform trade saved on the
        // entity just before. The amount goes as the BigDecimal's string, so a price of 25.00 is
        // sent as "25.00".
        PrepayRequest prepayRequest = PrepayRequest.builder()
                .requestNo(entity.getOrderNumber())
                .tradeNo(entity.getTransactionId())
                .payType("WeChatAppletPay")
                .payAmount(entity.getOrderPayAmount().toString())
                .macNumber("互医微信小程序")
                .notifyUrl(notifyUrl)
                .attachParams(JSON.toJSONString(AttachParams.builder().callbackUrl(notifyUrl).build()))
                .build();
        //预支付的业务参数
        JSONObject jsonObject = new JSONObject();
        // The WeChat payer openid comes from the order, so the user who placed the order is the
        // one charged.
        jsonObject.put("openid", entity.getOpenId());
        jsonObject.put("goods_desc", "病案复印");
        prepayRequest.setBizContent(jsonObject.toJSONString());
        request.setBody(prepayRequest);
        return request;
    }
}
