/*
 * Drives outpatient fee payment for a card holder: it lists pending visits from the hospital
 * gateway, fetches and merges their charge lines, and caches the resulting PayItemDatasDTO in the
 * Redis cluster under a fresh snowflake outPatientId for two hours. outpatientPayment and
 * outpatientPaymentByYb must follow within that window. They read the cache, create a trade order
 * and a prepay through PaymentClient, and cache the pay message under outPatientId plus "_pay".
 * Only then do they persist the business order, its detail lines and a recharge row. Refunds post
 * a signed request to a configured URL, and the remaining methods rebuild detail, success and
 * history views from the stored rows.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.OutpatientPaymentClient;
import com.tormeria.api.PaymentClient;
import com.tormeria.api.ScheduleClient;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.framework.utils.MD5Utils;
import com.tormeria.hkdhisfront.appoint.ContentPatient;
import com.tormeria.hkdhisfront.appoint.ReponsePatientVo;
import com.tormeria.hkdhisfront.appoint.RequestCardNoVo;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.hkdhisfront.outpatient.ComfirmPayNewReq;
import com.tormeria.hkdhisfront.outpatient.CostDetailVo;
import com.tormeria.hkdhisfront.outpatient.GetAdmissionReq;
import com.tormeria.hkdhisfront.outpatient.PayItemReq;
import com.tormeria.hkdhisfront.outpatient.Register;
import com.tormeria.hkdhisfront.payment.AttachParams;
import com.tormeria.hkdhisfront.payment.CreateOrderRequest;
import com.tormeria.hkdhisfront.payment.CreateOrderResponse;
import com.tormeria.hkdhisfront.payment.PrepayRequest;
import com.tormeria.hkdhisfront.payment.PrepayResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.ItemTypeEnum;
import com.tormeria.wisdommedical.common.enums.medical.OrderTypeEnum;
import com.tormeria.wisdommedical.common.enums.medical.PayStatusEnum;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpGuideEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.OpBusinessOrderDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpGuideEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.PayItemDatasDTO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetAdmissionRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetPayItemRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GuidedInfoResVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.ItemTypeVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderDetailRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PayItemResVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PaySuccessInfoRespVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetPayItemReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPayReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderDetailReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.QueryPayStatusReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.RefundOrderVoReq;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import his.pojo.vo.base.GatewayRequest;
import his.pojo.vo.outpatient.datas.PayItemResDatas;
import his.pojo.vo.outpatient.items.GetAdmissionItems;
import his.pojo.vo.outpatient.items.PayItemResItems;
import his.pojo.vo.outpatient.respmsg.ComfirmPayNewReqMsg;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;

/**
 * @description: 门诊缴费服务
 */
@Service
public class OutpatientPaymentServiceImpl implements OutpatientPaymentService {

    private static final Logger log = LoggerFactory.getLogger(OutpatientPaymentServiceImpl.class);

    /**
     * Lifetime in seconds (2*60*60 = 7200) passed to jedisCluster.expire for both the cached
     * charge data keyed by outPatientId and the cached pay message keyed by outPatientId plus
     * "_pay". Once it lapses, outpatientPayment throws its order-expired error and the user must
     * fetch the charges again.
     */
    public static final int TWO_HOURS = 2 * 60 * 60 ;

    /**
     * Stored as admType on the business order. buildOpBusinessOrderEntity picks
     * EMERGENCY_TREATMENT only when the cached admType is exactly "E", and this value for anything
     * else, including null.
     */
    public static final byte OUTPATIENT_DEPARTMENT = 1 ;  // 门诊类型

    public static final byte EMERGENCY_TREATMENT = 2 ;   // 急诊类型

    /**
     * Pay status written on a new recharge row by buildOpRechargePaymentOrderEntity. PAID below is
     * what both payment flows compare against to skip rewriting a recharge row that is already
     * settled.
     */
    public static final byte TO_BE_PAID = 0 ;   // 待支付

    public static final byte PAID = 1 ;    // 已支付

    /**
     * Matched exactly against the recharge row's paymentSeq, which holds the request's payChannel,
     * to choose the display name in buildPaySuccessInfoRespVO. Other channel codes get no name.
     */
    public static final String WECHAT = "WECHAT" ;   // 微信

    public static final String ALIPAY = "ALIPAY" ;   // 支付宝

    /**
     * Supplies every outPatientId and every gateway transactionId in this class, plus the refund
     * number for amount-based refunds, so each nextId call yields a distinct string.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    /**
     * Holds two keys per order: outPatientId mapped to the JSON PayItemDatasDTO written by
     * getPayItem, and outPatientId plus "_pay" mapped to the prepay message. Both are set first
     * and then given TWO_HOURS as expiry.
     */
    @Autowired
    private JedisCluster jedisCluster ;


    @Autowired
    private PayUtil payUtil;


    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;

    @Autowired
    private OpBusinessOrderDetailEntityMapper opBusinessOrderDetailEntityMapper;

    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;

    @Autowired
    private TaskExecutor taskExecutor;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    @Autowired
    private OpGuideEntityMapper opGuideEntityMapper;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    /**
     * Hospital gateway client used for the visit list (getAdmission) and for the charge lines of
     * one visit (payItem). Both replies count as successful only when non-null with code "1".
     */
    @Autowired
    private OutpatientPaymentClient outpatientPaymentClient;

    /**
     * Trade platform client. payCreateOrder and payCreateOrderByYb call createOrder first and
     * prepay second, feeding the tradeNo from the first reply into the second request.
     */
    @Autowired
    private PaymentClient paymentClient;

    /**
     * Card lookup used by addUserInfo to fetch the patient's name, sex and ID number from the card
     * number.
     */
    @Autowired
    private ScheduleClient scheduleClient;


    /**
     * String template used for plain reads outside the jedisCluster keys: the
     * SELF_ORDER_CLINICINO_KEY: markers that hide visits in getAdmission, and the serial number
     * stored under a visit's admId that buildPrepayRequestByYb sends.
     */
    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * @param getAdmissionReqVO:
     * @return : java.util.List<GetAdmissionItems>
     */
    @Override
    public List<GetAdmissionItems> getAdmission(GetAdmissionReqVO getAdmissionReqVO) throws OutpatientPaymentException {
        // Sends only the card number and date range in the body, with no channel, organ code or
        // transaction id. Each returned Register becomes a GetAdmissionItems with admType fixed to
        // "O".
        FrontRequest<GetAdmissionReq> frontRequest = new FrontRequest<>();

        GetAdmissionReq getAdmissionReq = new GetAdmissionReq();
        getAdmissionReq.setCardNo(getAdmissionReqVO.getCardNo());
        getAdmissionReq.setBgDate(getAdmissionReqVO.getBgDate());
        getAdmissionReq.setEdDate(getAdmissionReqVO.getEdDate());
        frontRequest.setBody(getAdmissionReq);
        FrontResponse<List<Register>> frontResponse = outpatientPaymentClient.getAdmission(frontRequest);

        // A null reply or any code other than "1" falls through to the exception at the end. An
        // empty body with code "1" returns null instead, so callers must treat null as meaning no
        // pending visits.
        if (!Objects.isNull(frontResponse) && "1".equals(frontResponse.getCode())) {
            List<Register> registerList = frontResponse.getBody();

            if (CollectionUtils.isEmpty(registerList)) {
                log.error("查询患者待缴费门诊列表为空");
                return null;
            }
            List<GetAdmissionItems> itemList = new ArrayList<>();
            for (Register register : registerList) {
                // A visit is left out whenever any non-empty value is stored under
                // SELF_ORDER_CLINICINO_KEY: followed by its clinic number; the value itself is not
                // read. Example: with clinic numbers C1 and C2 and only the C2 key present, the
                // result is a single item for C1.
                String result = redisTemplate.opsForValue().get("SELF_ORDER_CLINICINO_KEY:" + register.getClinicNO());
                if (StringUtils.isNotEmpty(result)) {
                    continue;
                }
                GetAdmissionItems getAdmissionItems = new GetAdmissionItems();
                getAdmissionItems.setAdmId(register.getClinicNO());
                getAdmissionItems.setAdmDate(register.getRegDate());
                getAdmissionItems.setAdmType("O");
                getAdmissionItems.setDocName(register.getDoctName());
                getAdmissionItems.setDeptName(register.getDeptName());

                itemList.add(getAdmissionItems);
            }

            // Sorts newest first by comparing admDate strings lexicographically. This matches date
            // order only while every regDate shares one fixed-width format, and a null admDate
            // would throw from compareTo.
            Collections.sort(itemList, (o1, o2) -> {
                return o2.getAdmDate().compareTo(o1.getAdmDate());
            });
            return itemList;
        }
        throw new OutpatientPaymentException("查询患者待缴费门诊列表失败");
    }

    /**
     * 门诊缴费 :合并列表订单处理
     *
     * @param itemList
     * @return
     */
    private static List<GetAdmissionItems> consolidatePaymentProcessing(List<GetAdmissionItems> itemList) {

        // Merges items whose dept code, doctor code, receptId, doctor name and name all match;
        // nulls become the text null in the key. The first item of each group is kept and given an
        // admIds list, and later matches only add their admId. Example: admIds 11 and 12 with
        // equal keys plus 13 with another key give two items, one carrying [11, 12] and one [13].
        // Because the map is a HashMap, the result order is not the input order.
        Map<String, GetAdmissionItems> itemMap = new HashMap<>();

        for (GetAdmissionItems item : itemList) {
            String key = item.getDeptCode() + "-" + item.getDocCode() + "-" + item.getReceptId() + "-" + item.getDocName() + "-" + item.getName();

            if (itemMap.containsKey(key)) {
                GetAdmissionItems existingItem = itemMap.get(key);
                existingItem.getAdmIds().add(item.getAdmId());
            } else {
                item.setAdmIds(new ArrayList<>());
                item.getAdmIds().add(item.getAdmId());
                itemMap.put(key, item);
            }
        }
        log.info("合并列表订单处理完成{}", JSON.toJSONString(itemMap));
        return new ArrayList<>(itemMap.values());
    }

    /**
     * @param getAdmissionItemsList:
     * @return : List<GetAdmissionRespVO>
     * @description : 构建返回参数
     */
    private List<GetAdmissionRespVO> buildOutpatientPaymentRespVOList(List<GetAdmissionItems> getAdmissionItemsList, String cardId) {
        // Null or empty input gives an empty list. Each item is copied by matching property names,
        // then stamped with the given cardId and payStatus "0", so every entry is reported as
        // unpaid whatever its source.
        if (CollectionUtils.isEmpty(getAdmissionItemsList)) {
            return new ArrayList<>();
        }
        return getAdmissionItemsList.stream().map(getAdmissionItems -> {
            GetAdmissionRespVO getAdmissionRespVO = new GetAdmissionRespVO();
            BeanUtils.copyProperties(getAdmissionItems, getAdmissionRespVO);
            getAdmissionRespVO.setAdmDate(getAdmissionItems.getAdmDate());
            getAdmissionRespVO.setCardId(cardId);
            getAdmissionRespVO.setPayStatus("0");
            return getAdmissionRespVO;
        }).collect(Collectors.toList());
    }

    /**
     * 构建请求體
     *
     * @param getAdmissionReqVO
     * @return
     */
    private FrontRequest<GetAdmissionReq> buildGetAdmissionGatewayReq(GetAdmissionReqVO getAdmissionReqVO) throws OutpatientPaymentException {
        // 获取当前日期
        String nowDate = DateUtils.getCurrentDateSimpleToString();
        // 获取日期前2天
        Date dateBefore = DateUtils.getDateBefore(new Date(System.currentTimeMillis()), 2);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        // 获取日期并转换成字符串格式
        String dateBeforeStr = sf.format(dateBefore);
        GetAdmissionReq getAdmissionReq = new GetAdmissionReq();
        getAdmissionReq.setBgDate(getAdmissionReqVO.getBgDate());
        getAdmissionReq.setEdDate(getAdmissionReqVO.getEdDate());
        getAdmissionReq.setCardNo(getAdmissionReqVO.getCardNo());

        // Same envelope pattern as the other builders: channel display name from ChannelEnum,
        // channel code from the request, configured organ code, the card and date range as body,
        // and a fresh snowflake transaction id.
        FrontRequest<GetAdmissionReq> gatewayRequest = new FrontRequest<>();

        gatewayRequest.setChannelName(ChannelEnum.getDisplay(getAdmissionReqVO.getChannelCode()));
        gatewayRequest.setChannel(getAdmissionReqVO.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(getAdmissionReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 获取收费详情
     *
     * @param getPayItemReqVO
     * @return
     */
    @Override
    public GetPayItemRespVO getPayItem(GetPayItemReqVO getPayItemReqVO) throws Exception {

        // The response is filled in stages. The doctor lookup may set admDate, then the common
        // fields are set, then buildPayItemDatasRespVO adds patient, dept, amount and items.
        GetPayItemRespVO getPayItemRespVO = new GetPayItemRespVO();

        List<PayItemResDatas> payItemResDatasList = new ArrayList<>();

        // When admIds are present, each id is written into the request VO in turn before its
        // gateway request is built, because buildPayItemGatewayReq reads getAdmId. After the loop
        // admId holds the last id, which later becomes the response admId and the cached admId.
        // Example: admIds [A, B] makes two payItem calls, collects up to two PayItemResDatas, and
        // leaves admId as B.
        if (!CollectionUtils.isEmpty(getPayItemReqVO.getAdmIds())) {
            log.info("有合并属性，开始合并查询。{}", JSON.toJSONString(getPayItemReqVO));
            for (String admId : getPayItemReqVO.getAdmIds()) {
                getPayItemReqVO.setAdmId(admId);
                FrontRequest<PayItemReq> gatewayRequest = buildPayItemGatewayReq(getPayItemReqVO);
                payItemResDatasList.addAll(payItem(gatewayRequest));
            }
        } else {
            FrontRequest<PayItemReq> gatewayRequest = buildPayItemGatewayReq(getPayItemReqVO);
            // Single visit: payItem returns an empty list when the gateway reports no cost lines
            // and throws when the reply fails.
            payItemResDatasList = payItem(gatewayRequest);
        }

        CardDetailsInfoRespVO cardDetailsInfoRespVO = null;

        // 通过卡查询资料进行补充
        if(cardDetailsInfoRespVO==null){
            // addUserInfo sends this card lookup and throws on a failed or empty reply. In that
            // case getPayItem fails as a whole when the card cannot be resolved, before anything
            // is cached.
            FrontRequest<RequestCardNoVo> frontRequest = buildUserInfo(getPayItemReqVO);
            scheduleClient.checkUserInfo(frontRequest);

            cardDetailsInfoRespVO =  addUserInfo(cardDetailsInfoRespVO, frontRequest);
        }
        // 缺少医生或就诊日期时，查询开单医生信息
        if(org.springframework.util.StringUtils.isEmpty(getPayItemReqVO.getDocName()) || org.springframework.util.StringUtils.isEmpty(getPayItemReqVO.getAdmDate())) {
            Register register = getDoc(getPayItemReqVO.getCardNo(), getPayItemReqVO.getAdmId());
            log.info("门诊扫码缴费没有admDate,docName,docName查询开单医生信息时查询结果{}",register);
            if (register!=null){
                getPayItemReqVO.setDeptName(register.getDeptName());
                getPayItemReqVO.setDocName(register.getDoctName());
                getPayItemReqVO.setAdmDate(register.getRegDate());
                getPayItemRespVO.setAdmDate(register.getRegDate());
            }
        }

        // Every call mints a new outPatientId. Fetching the charges twice therefore gives two
        // independent cache entries and, if both are paid, two orders.
        String outPatientId = String.valueOf(snowflakeIdWorker.nextId());
        getPayItemRespVO.setAdmId(getPayItemReqVO.getAdmId());
        getPayItemRespVO.setOutPatientId(outPatientId);
        getPayItemRespVO.setAdmDate(getPayItemReqVO.getAdmDate());

        // 将时间转换成统一的格式
        Date date = DateUtils.stringToSimpleDateJS(getPayItemReqVO.getAdmDate());
        getPayItemReqVO.setAdmDate(DateUtils.dateToSimpleString(date));

        buildPayItemDatasRespVO(outPatientId, getPayItemReqVO, getPayItemRespVO, payItemResDatasList, cardDetailsInfoRespVO);

        PayItemDatasDTO payItemDatasDTO = buildPayItemDatasDTOForRedis(outPatientId, getPayItemReqVO, payItemResDatasList, cardDetailsInfoRespVO);
        // 缴款人无名称时用卡号代替
        if(org.springframework.util.StringUtils.isEmpty(payItemDatasDTO.getName())){
            payItemDatasDTO.setName(getPayItemReqVO.getCardNo());
        }

        String payItemDatasDTOStr = JSON.toJSONString(payItemDatasDTO);
        // Stored as fastjson text and read back by outpatientPayment and outpatientPaymentByYb.
        // Set and expire are separate calls, after which the entry lives TWO_HOURS (7200 s).
        jedisCluster.set(outPatientId, payItemDatasDTOStr);
        jedisCluster.expire(outPatientId, TWO_HOURS);
        return getPayItemRespVO;
    }

    /**
     * Queries the visit list by card number only. Returns a fresh Register holding the regDate,
     * doctor name and dept name of the first visit whose clinic number contains admId as a
     * substring. Returns null when the reply fails, the list is empty or nothing matches.
     */
    private Register getDoc(String cardNo, String admId) {
        FrontRequest<GetAdmissionReq> frontRequest = new FrontRequest<>();

        GetAdmissionReq getAdmissionReq = new GetAdmissionReq();
        getAdmissionReq.setCardNo(cardNo);
        frontRequest.setBody(getAdmissionReq);
        log.info("扫码缴费时没有医生信息查询his代缴费订单查询his返回数据取值入参{}",frontRequest);

        FrontResponse<List<Register>> frontResponse = outpatientPaymentClient.getAdmission(frontRequest);
        log.info("扫码缴费时没有医生信息查询his代缴费订单查询his返回数据取值出参{}",frontResponse);


        if (!Objects.isNull(frontResponse) && "1".equals(frontResponse.getCode())) {
            List<Register> registerList = frontResponse.getBody();

            if (CollectionUtils.isEmpty(registerList)) {
                log.error("查询患者待缴费门诊列表为空");
                return null;
            }
            Register register = null;
            for (Register reg : registerList) {
                if (reg.getClinicNO().contains(admId)){
                    register = new Register();
                    register.setRegDate(reg.getRegDate());
                    register.setDoctName(reg.getDoctName());
                    register.setDeptName(reg.getDeptName());
                    break;
                }
            }
            return register;
        }
        return null;
    }

    /**
     * Card lookup envelope carrying only the card number, with the same channel, organ code and
     * snowflake transaction id header as the other builders.
     */
    private FrontRequest<RequestCardNoVo> buildUserInfo(GetPayItemReqVO getPayItemReqVO) {
        RequestCardNoVo requestCardNoVo = new RequestCardNoVo();
        requestCardNoVo.setCardNo(getPayItemReqVO.getCardNo());

        FrontRequest<RequestCardNoVo> gatewayRequest = new FrontRequest<>();
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(getPayItemReqVO.getChannelCode()));
        gatewayRequest.setChannel(getPayItemReqVO.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(requestCardNoVo);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    private CardDetailsInfoRespVO addUserInfo(CardDetailsInfoRespVO cardDetailsInfoRespVO, FrontRequest<RequestCardNoVo> frontRequest)
            throws OutpatientPaymentException {
        // The passed-in object is replaced with a new one, so only the returned value carries the
        // lookup result.
        cardDetailsInfoRespVO = new CardDetailsInfoRespVO();
        FrontResponse<ReponsePatientVo> response = scheduleClient.checkUserInfo(frontRequest);

        log.info("OutpatientPaymentServiceImpl.addUserInfo->获取患者就诊卡信息,响应his参数 frontResponse:{}",
                JSON.toJSONString(response, SerializerFeature.WriteMapNullValue));

        // A failed or null reply throws one message, and a successful reply with a null body
        // throws another. Sex equal to "男" maps to gender 1 and any other text to 2. The card
        // number fills cardNo and patientId here and patientOrganId later in
        // buildPayItemDatasDTOForRedis, while cardId stays unset.
        if (!Objects.isNull(response) && "1".equals(response.getCode())) {
            if (response.getBody() != null) {
                ContentPatient content = response.getBody().getContent();

                cardDetailsInfoRespVO.setCardNo(content.getCardNo());

                if (content.getSex().equals("男")) {
                    cardDetailsInfoRespVO.setGender(Short.parseShort("1"));
                } else {
                    cardDetailsInfoRespVO.setGender(Short.parseShort("2"));
                }
                cardDetailsInfoRespVO.setPatientName(content.getPatientName());
                cardDetailsInfoRespVO.setCredNo(content.getIDCardNo());
                cardDetailsInfoRespVO.setPatientId(content.getCardNo());
                cardDetailsInfoRespVO.setCardTypeName("就诊卡");

                return cardDetailsInfoRespVO;
            }
            throw new OutpatientPaymentException("查询患者就诊卡信息为空！");
        }
        throw new OutpatientPaymentException("查询患者就诊卡信息失败！");
    }

    /**
     * Turns the gateway's cost lines for one visit into a single PayItemResDatas tagged with that
     * visit's admId. Each cost string is added into a BigDecimal total and copied onto an item,
     * with recipeNo as id and recipeSeq as prescription number. Example: costs "12.50" and "3.20"
     * give amount "15.70" with two items. Code "1" with no lines returns an empty list; any other
     * outcome throws.
     */
    private List<PayItemResDatas> payItem(FrontRequest<PayItemReq> gatewayRequest) throws OutpatientPaymentException {
        FrontResponse<List<CostDetailVo>> frontResponse = outpatientPaymentClient.payItem(gatewayRequest);

        log.info("OutpatientPaymentServiceImpl.payItem->获取门诊收费项目,响应his参数 frontResponse:{}",
                JSON.toJSONString(frontResponse, SerializerFeature.WriteMapNullValue));

        if (!Objects.isNull(frontResponse) && "1".equals(frontResponse.getCode())) {
            List<CostDetailVo> bodyList = frontResponse.getBody();

            if (CollectionUtils.isEmpty(bodyList)) {
                return new ArrayList<>();
            }

            ArrayList<PayItemResItems> itemsList = new ArrayList<>();

            BigDecimal sum = BigDecimal.ZERO;

            for (CostDetailVo costDetailVo : bodyList) {
                // new BigDecimal(String) keeps exact decimal values, so totals carry no
                // floating-point drift. A cost that is not a decimal string throws
                // NumberFormatException and aborts the whole fetch.
                sum = sum.add(new BigDecimal(costDetailVo.getCost()));

                PayItemResItems items = new PayItemResItems();

                items.setId(costDetailVo.getRecipeNo());
                items.setPrescriptionNo(costDetailVo.getRecipeSeq());
                items.setDesc(costDetailVo.getItemName());
                items.setUnit(costDetailVo.getUnit());
                items.setPrice(costDetailVo.getUnitPrice());
                items.setQty(costDetailVo.getQty());
                items.setSum(costDetailVo.getCost());
                items.setExcutDeptName(costDetailVo.getExecDeptName());


                itemsList.add(items);
            }

            PayItemResDatas payItemResDatas = new PayItemResDatas();
            // The total keeps the scale produced by the additions. admId comes from the request
            // body, so each visit's lines stay labelled with their own visit when several visits
            // are merged.
            payItemResDatas.setAmount(sum.toString());
            payItemResDatas.setAdmId(gatewayRequest.getBody().getAdmId());
            payItemResDatas.setItems(itemsList);

            List<PayItemResDatas> payItemResDatasList = new ArrayList<>();
            payItemResDatasList.add(payItemResDatas);
            return payItemResDatasList;
        }

        throw new OutpatientPaymentException("获取门诊收费项目失败！");
    }

    /**
     * 构建收费项目响应实体
     */
    private void buildPayItemDatasRespVO(String outPatientId, GetPayItemReqVO getPayItemReqVO, GetPayItemRespVO getPayItemRespVO, List<PayItemResDatas> payItemResDatasList,
                                         CardDetailsInfoRespVO cardDetailsInfoRespVO) {
        // Patient data is copied only when card details are present. Age is derived from the ID
        // number through IdCardUtil and left unset when that number is empty.
        getPayItemRespVO.setOutPatientId(outPatientId);
        // 卡信息补充到响应实体
        if (cardDetailsInfoRespVO != null) {
            getPayItemRespVO.setName(cardDetailsInfoRespVO.getPatientName());
            getPayItemRespVO.setSex(cardDetailsInfoRespVO.getGender().toString());
            if(!org.springframework.util.StringUtils.isEmpty(cardDetailsInfoRespVO.getCredNo())){
                getPayItemRespVO.setAge(IdCardUtil.getAgeByIdCard(cardDetailsInfoRespVO.getCredNo()) + "");
            }
            getPayItemRespVO.setCardTypeName(cardDetailsInfoRespVO.getCardTypeName());
        }
        // buildPayItemResVoList merges every visit into at most one PayItemResVo, so this loop
        // adds at most one amount.
        List<PayItemResVo> payItemResVos = buildPayItemResVoList(payItemResDatasList, getPayItemReqVO.getAdmId());

        BigDecimal amount = BigDecimal.ZERO;

        for ( PayItemResVo payItemResVo :payItemResVos) {
            amount = amount.add(new BigDecimal(payItemResVo.getAmount()));
        }

        // With no items the dept name comes from the request; otherwise the executing dept of the
        // first item is used. That first item exists because payItem only builds a PayItemResDatas
        // when the gateway returned at least one cost line.
        if (CollectionUtils.isEmpty(payItemResVos)) {
            getPayItemRespVO.setDeptName(getPayItemReqVO.getDeptName());
        } else {
            getPayItemRespVO.setDeptCode(payItemResVos.get(0).getItems().get(0).getExcutDeptId());
            getPayItemRespVO.setDeptName(payItemResVos.get(0).getItems().get(0).getExcutDeptName());
        }

        getPayItemRespVO.setAmount(amount.toString());

        getPayItemRespVO.setPayItemResVoList(payItemResVos);
        getPayItemRespVO.setCardNo(getPayItemReqVO.getCardNo());

        getPayItemRespVO.setDocName(getPayItemReqVO.getDocName());
        getPayItemRespVO.setAdmId(getPayItemReqVO.getAdmId());

        // 设置时间
        getPayItemRespVO.setCreateTime(DateUtil.now());

    }


    /**
     * 构建   就诊总和以及费用列表
     *
     * @param payList
     * @return
     */
    private List<PayItemResVo> buildPayItemResVoList(List<PayItemResDatas> payList, String admId) {
        // Wraps the merged result into a list of zero or one entry, empty when payList is null or
        // empty.
        List<PayItemResVo> payItemResList = new ArrayList<>();

        // 构建诊疗费列表实体
        PayItemResVo treatmentPayItemResVo = buildPayItemResVo(payList);

        if (null != treatmentPayItemResVo) {
            payItemResList.add(treatmentPayItemResVo);
        }
        return payItemResList;
    }

    /**
     * 构建诊疗费列表实体
     *
     * @param payList
     * @return
     */
    private PayItemResVo buildPayItemResVo(List<PayItemResDatas> payList) {

        // Collapses all visits into one entry: amounts are summed, item lists are concatenated in
        // visit order, and itemType is taken from the first visit. Example: visits with amounts
        // "15.70" (2 items) and "4.30" (1 item) give one entry with amount "20.00" and 3 items.
        // feeId is set to a new list.
        if (!CollectionUtils.isEmpty(payList)) {
            PayItemResVo payItemResVo = new PayItemResVo();
            BigDecimal amount = BigDecimal.ZERO;
            List<PayItemResItems> items = new ArrayList<>();
            List<String> feeIdList = new ArrayList<>();


            for (PayItemResDatas payItemResDatas : payList) {
                amount = amount.add(new BigDecimal(payItemResDatas.getAmount()));
                items.addAll(payItemResDatas.getItems());
            }
            payItemResVo.setFeeId(feeIdList);
            payItemResVo.setItemType(payList.get(0).getItemType());
            payItemResVo.setItems(items);
            payItemResVo.setAmount(amount.toString()); // 就诊总和

            return payItemResVo;
        }
        return null;
    }



    /**
     * 数据返回参数构建成redis数据
     *
     * @param outPatientId
     * @param getPayItemReqVO
     * @param payItemResDatasList
     * @param cardDetailsInfoRespVO
     * @return
     */
    private PayItemDatasDTO buildPayItemDatasDTOForRedis(String outPatientId, GetPayItemReqVO getPayItemReqVO, List<PayItemResDatas> payItemResDatasList,
                                                         CardDetailsInfoRespVO cardDetailsInfoRespVO) {
        // Everything outpatientPayment later needs is put here, because that step reads only this
        // cached DTO and its own request, not the gateway.
        PayItemDatasDTO payItemDatasDTO = new PayItemDatasDTO();
        if (cardDetailsInfoRespVO != null) {
            payItemDatasDTO.setIdCard(cardDetailsInfoRespVO.getCredNo());
            payItemDatasDTO.setPatientOrganId(cardDetailsInfoRespVO.getCardNo());
            payItemDatasDTO.setCardId(cardDetailsInfoRespVO.getCardId());
            payItemDatasDTO.setCardNo(cardDetailsInfoRespVO.getCardNo());
            payItemDatasDTO.setName(cardDetailsInfoRespVO.getPatientName());
            if(!org.springframework.util.StringUtils.isEmpty(cardDetailsInfoRespVO.getCredNo())){
                payItemDatasDTO.setAge(IdCardUtil.getAgeByIdCard(cardDetailsInfoRespVO.getCredNo()) + "");
            }
            payItemDatasDTO.setSex(cardDetailsInfoRespVO.getGender().toString());
        }

        // patientId and outPatientId both receive the generated order id, and
        // buildOpBusinessOrderEntity copies patientId onto the order.
        payItemDatasDTO.setPatientId(outPatientId);

        payItemDatasDTO.setOutPatientId(outPatientId); // 当前门诊订单id
        payItemDatasDTO.setAdmDate(getPayItemReqVO.getAdmDate());  // 就诊日期
        payItemDatasDTO.setAdmType(getPayItemReqVO.getAdmType());// 急诊和门诊使用开关
        payItemDatasDTO.setAdmId(getPayItemReqVO.getAdmId());
        payItemDatasDTO.setDeptName(getPayItemReqVO.getDeptName());
        payItemDatasDTO.setDeptCode(getPayItemReqVO.getDeptCode());
        payItemDatasDTO.setDocName(getPayItemReqVO.getDocName());
        payItemDatasDTO.setDocCode(getPayItemReqVO.getDocCode());
        // Keeps the merged admIds so buildOpBusinessOrderEntity can store them joined with "|".
        payItemDatasDTO.setAdmIds(getPayItemReqVO.getAdmIds());



        // The total is recomputed from the merged entry the same way as for the response, so the
        // cached and displayed amounts agree. feeIds is the comma-joined union of every entry's
        // feeId list.
        List<PayItemResVo> payItemResVos = buildPayItemResVoList(payItemResDatasList, getPayItemReqVO.getAdmId());

        BigDecimal amount = BigDecimal.ZERO;
        List<String> feeIdList = new ArrayList<>();
        for (PayItemResVo payItemResVo : payItemResVos) {
            amount = amount.add(new BigDecimal(payItemResVo.getAmount()));
            feeIdList.addAll(payItemResVo.getFeeId());
        }
        payItemDatasDTO.setFeeIds(String.join(",", feeIdList));
        payItemDatasDTO.setAmount(amount.toString()); // 就诊总和

        payItemDatasDTO.setPayItemResVoList(payItemResVos);
        return payItemDatasDTO;
    }

    /**
     * @param cardId:
     * @return : CardDetailsInfoRespVO
     * @description : 查询就诊卡详情
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId) throws OutpatientPaymentException {

        // Looks up card details by card id with the channel code fixed to "app", delegating the
        // call to GetCardInfoUtil.
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("app");
        log.info("获取就诊卡信息入参："+ JSON.toJSONString(cardDetailsInfoReqVO));
        return getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
    }

    /**
     * @param getPayItemReqVO:
     * @return : FrontRequest<PayItemReq>
     * @description : 构建报文
     */
    private FrontRequest<PayItemReq> buildPayItemGatewayReq(GetPayItemReqVO getPayItemReqVO) {

        // Reads admId from the request VO at call time, which is why getPayItem sets each merged
        // admId on the VO before calling this.
        PayItemReq payItemReq = new PayItemReq();
        payItemReq.setAdmId(getPayItemReqVO.getAdmId());
        payItemReq.setCardNo(getPayItemReqVO.getCardNo());


        FrontRequest<PayItemReq> gatewayRequest = new FrontRequest<>();

        gatewayRequest.setChannelName(ChannelEnum.getDisplay(getPayItemReqVO.getChannelCode()));
        gatewayRequest.setChannel(getPayItemReqVO.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(payItemReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }


    /**
     * 得到门诊缴费   构建门诊缴费基础 基础  数据
     *
     * @param payItemDatasDTO
     * @return
     */
    private OpBusinessOrderEntity buildOpBusinessOrderEntity(PayItemDatasDTO payItemDatasDTO, OutpatientPaymentReqVO outpatientPaymentReqVO) {
        // Builds the unsaved business order from the cached DTO plus request-only fields (hospital
        // name, visit date, user id). Its status is NOT_PAY, money is parsed from the cached
        // amount string, and payTime is provisionally now. Sex is parsed to an integer only when
        // it is present.
        OpBusinessOrderEntity opBusinessOrderEntity = new OpBusinessOrderEntity();
        opBusinessOrderEntity.setRemark("待支付");
        opBusinessOrderEntity.setOutPatientId(payItemDatasDTO.getOutPatientId());
        opBusinessOrderEntity.setOrganCode(propertiesConstant.getOrganCode());
        opBusinessOrderEntity.setOrganName(outpatientPaymentReqVO.getHospitalName());
        opBusinessOrderEntity.setAdmId(payItemDatasDTO.getAdmId());
        opBusinessOrderEntity.setAdmTime(outpatientPaymentReqVO.getAdmDate());  // 开单时间
        // Only the exact text "E" selects EMERGENCY_TREATMENT (2); null or any other admType gives
        // OUTPATIENT_DEPARTMENT (1).
        if ("E".equals(payItemDatasDTO.getAdmType())){
            opBusinessOrderEntity.setAdmType(EMERGENCY_TREATMENT);
        } else {
            opBusinessOrderEntity.setAdmType(OUTPATIENT_DEPARTMENT);
        }
        opBusinessOrderEntity.setDeptName(payItemDatasDTO.getDeptName());
        opBusinessOrderEntity.setDeptCode(payItemDatasDTO.getDeptCode());
        opBusinessOrderEntity.setDocName(payItemDatasDTO.getDocName());
        opBusinessOrderEntity.setDocCode(payItemDatasDTO.getDocCode());
        opBusinessOrderEntity.setPatientId(payItemDatasDTO.getPatientId());
        opBusinessOrderEntity.setPatientOrganId(payItemDatasDTO.getPatientOrganId());
        opBusinessOrderEntity.setPatientName(payItemDatasDTO.getName());
        if(StringUtils.isNotEmpty(payItemDatasDTO.getSex())){
            opBusinessOrderEntity.setPatientGender(Integer.parseInt(payItemDatasDTO.getSex()));
        }
        opBusinessOrderEntity.setIdCard(payItemDatasDTO.getIdCard());
        opBusinessOrderEntity.setUserId(outpatientPaymentReqVO.getUserId());
        opBusinessOrderEntity.setCardNo(payItemDatasDTO.getCardNo());
        opBusinessOrderEntity.setPatientAge(payItemDatasDTO.getAge());
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.NOT_PAY.getValue());  // 待支付状态
        opBusinessOrderEntity.setMoney(new BigDecimal(payItemDatasDTO.getAmount()));
        opBusinessOrderEntity.setPayTime(new Date());// 默认当前时间
        List<PayItemResVo> payItemResVoList = payItemDatasDTO.getPayItemResVoList();
        // Each assignment overwrites the last, so receiptId ends as the prescription number of the
        // final item of the final entry; with no items it stays unset.
        for (PayItemResVo payItemResVo : payItemResVoList) {
            List<PayItemResItems> items = payItemResVo.getItems();
            for (PayItemResItems payItemResItems : items) {
                opBusinessOrderEntity.setReceiptId(payItemResItems.getPrescriptionNo());
            }
        }
        // Merged visits are stored as one string joined with "|", e.g. [A, B] becomes "A|B". A
        // single visit without admIds leaves the field unset.
        if(!CollectionUtils.isEmpty(payItemDatasDTO.getAdmIds())){
            String admIds = String.join("|", payItemDatasDTO.getAdmIds());
            opBusinessOrderEntity.setAdmIds(admIds);
        }
        return opBusinessOrderEntity;
    }



    /**
     * 得到门诊缴费   构建门诊缴费基础 详情 数据
     *
     * @param payItemDatasDTO
     * @return
     */
    private List<OpBusinessOrderDetailEntity> buildOpBusinessOrderDetailEntity(PayItemDatasDTO payItemDatasDTO, String hospitalName) {

        // Creates one detail row per charge item across all entries, each tied to the order by
        // outPatientId. Quantity is parsed as a double and price as a BigDecimal, so a non-numeric
        // string throws before anything is saved.
        ArrayList<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntityList = new ArrayList<>();
        List<PayItemResVo> payItemResVoList = payItemDatasDTO.getPayItemResVoList();
        for (PayItemResVo payItemResVo : payItemResVoList) {
            List<PayItemResItems> items = payItemResVo.getItems();
            for (PayItemResItems payItemResItems : items) {
                OpBusinessOrderDetailEntity opBusinessOrderDetailEntity = new OpBusinessOrderDetailEntity();
                opBusinessOrderDetailEntity.setOrganCode(propertiesConstant.getOrganCode());
                opBusinessOrderDetailEntity.setOrganName(hospitalName);
                opBusinessOrderDetailEntity.setOutPatientId(payItemDatasDTO.getOutPatientId());
                opBusinessOrderDetailEntity.setItemName(payItemResItems.getDesc());
                opBusinessOrderDetailEntity.setItemType(payItemResItems.getItemType());
                opBusinessOrderDetailEntity.setItemId(payItemResItems.getId());
                opBusinessOrderDetailEntity.setQuantity(Double.parseDouble(payItemResItems.getQty()));
                opBusinessOrderDetailEntity.setUnit(payItemResItems.getUnit());
                opBusinessOrderDetailEntity.setPrice(new BigDecimal(payItemResItems.getPrice()));
                BigDecimal price = new BigDecimal(payItemResItems.getPrice());
                BigDecimal qty = new BigDecimal(payItemResItems.getQty());
                // compareTo ignores scale, so "7.0" and "7.00" count as equal where equals would
                // not. Example: price 3.50 times quantity 2 is 7.00; a returned sum of "7.0" takes
                // the first branch and "6.00" is logged. Either way the stored money is the
                // returned sum.
                BigDecimal computedSum = price.multiply(qty);
                BigDecimal returnedSum = new BigDecimal(payItemResItems.getSum());
                // 单价*数量与总价不一致时记录日志，金额仍取返回的总价
                if(computedSum.compareTo(returnedSum)==0){
                    opBusinessOrderDetailEntity.setMoney(new BigDecimal(payItemResItems.getSum()));
                } else {
                    log.info("总价不对，取计算的金额，单价{},数量{},返回的金额{}",payItemResItems.getPrice(),
                            payItemResItems.getQty(), payItemResItems.getSum());
                    opBusinessOrderDetailEntity.setMoney(new BigDecimal(payItemResItems.getSum()));
                }

                // The detail's prescriptionNo takes the item id, which payItem filled from
                // recipeNo, not the item's own prescription number.
                opBusinessOrderDetailEntity.setPrescriptionNo(payItemResItems.getId());
                opBusinessOrderDetailEntityList.add(opBusinessOrderDetailEntity);
            }
        }
        return opBusinessOrderDetailEntityList;
    }


    /**
     * 门诊缴费成功详情
     */
    @Override
    public OutpatientPaymentOrderDetailRespVO getOutpatientSucssessDetail(OutpatientPaymentOrderDetailReqVO outpatientPaymentOrderDetailReqVO) throws Exception {
        // 通过outPatientId 到业务表查询业务数据
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outpatientPaymentOrderDetailReqVO.getOutPatientId());
        // A missing business order throws. The detail list is checked only for null, so an empty
        // list proceeds and yields no item groups and an amount of 0.
        if (null == opBusinessOrderEntity) {
            throw new OutpatientPaymentException("门诊缴费订单查询失败");
        }
        // 通过outpatientID 到业务详情表中查询业务数据
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntitiesList = opBusinessOrderDetailEntityMapper.selectByOutPatientId(outpatientPaymentOrderDetailReqVO.getOutPatientId());
        if (null == opBusinessOrderDetailEntitiesList) {
            throw new OutpatientPaymentException("门诊缴费订单详情查询失败");
        }
        // 构建返回参数
        OutpatientPaymentOrderDetailRespVO outpatientPaymentOrderDetailRespVO = new OutpatientPaymentOrderDetailRespVO();

        outpatientPaymentOrderDetailRespVO.setOutPatientId(opBusinessOrderEntity.getOutPatientId());
        outpatientPaymentOrderDetailRespVO.setName(opBusinessOrderEntity.getPatientName());
        outpatientPaymentOrderDetailRespVO.setSex(opBusinessOrderEntity.getPatientGender().toString());
        outpatientPaymentOrderDetailRespVO.setAge(opBusinessOrderEntity.getPatientAge());
        outpatientPaymentOrderDetailRespVO.setCardNo(opBusinessOrderEntity.getCardNo());
        outpatientPaymentOrderDetailRespVO.setAdmDate(opBusinessOrderEntity.getAdmTime());
        // Create and pay times are formatted with DateUtils.dateToFullString.
        outpatientPaymentOrderDetailRespVO.setCreateTime(DateUtils.dateToFullString(opBusinessOrderEntity.getCreateTime()));
        outpatientPaymentOrderDetailRespVO.setPayTime(DateUtils.dateToFullString(opBusinessOrderEntity.getPayTime()));

        List<PayItemResVo> payItemResVos = buildPayItemResVoListForDetail(opBusinessOrderDetailEntitiesList);


        outpatientPaymentOrderDetailRespVO.setPayItemResVoList(payItemResVos);

        // The amount shown is recomputed from the stored detail rows rather than taken from the
        // order's money field.
        BigDecimal amount = BigDecimal.ZERO;

        for ( PayItemResVo payItemResVo :payItemResVos) {
            amount = amount.add(new BigDecimal(payItemResVo.getAmount()));
        }
        outpatientPaymentOrderDetailRespVO.setAmount(amount.toString());
        outpatientPaymentOrderDetailRespVO.setDeptName(opBusinessOrderEntity.getDeptName());
        outpatientPaymentOrderDetailRespVO.setDocName(opBusinessOrderEntity.getDocName());
        outpatientPaymentOrderDetailRespVO.setAdmId(opBusinessOrderEntity.getAdmId());
        // Guide entries come from a separate table keyed by the same outPatientId; when none is
        // found the list is empty.
        outpatientPaymentOrderDetailRespVO.setGuidedInfoList(getGuidedInfo(outpatientPaymentOrderDetailReqVO.getOutPatientId()));

        return outpatientPaymentOrderDetailRespVO;
    }


    /*
     * 与 buildPayItemResVoList 逻辑相同，数据来源为订单详情表
     * 构建 就诊 的 总 费用和 订单详情
     *
     * @params opBusinessOrderDetailList
     * @return
     */
    private List<PayItemResVo> buildPayItemResVoListForDetail(List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList) {
        // Detail-table counterpart of buildPayItemResVoList, returning zero or one grouped entry.
        List<PayItemResVo> payItemResVoList = new ArrayList<>();
        // 构建业务 详情表 内容
        PayItemResVo treatmentPayItemResVo = buildPayItemResVoForDetail(opBusinessOrderDetailList);
        if (null != treatmentPayItemResVo) {
            payItemResVoList.add(treatmentPayItemResVo);
        }
        return payItemResVoList;
    }


    /*
     * 与 buildPayItemResVo 逻辑相同，数据来源为订单详情表
     * 构建 就诊 的 总 费用和 订单详情
     *
     * @params  payItemList
     * @return
     */
    private PayItemResVo buildPayItemResVoForDetail(List<OpBusinessOrderDetailEntity> payItemList) {
        // Rebuilds one grouped entry from stored rows. The amount is the sum of each item's stored
        // money, and itemType comes from the first item. Example: rows with money 7.00 and 3.20
        // give amount "10.20".
        if (!CollectionUtils.isEmpty(payItemList)) {

            List<PayItemResItems> items = buildPayItemResItems(payItemList);
            if (CollectionUtils.isEmpty(items)) {
                return null;
            }
            BigDecimal amount = BigDecimal.ZERO;
            for (PayItemResItems payItemResItems : items) {
                BigDecimal price = new BigDecimal(payItemResItems.getPrice());
                BigDecimal qty = new BigDecimal(payItemResItems.getQty());
                BigDecimal computedSum = price.multiply(qty);
                BigDecimal returnedSum = new BigDecimal(payItemResItems.getSum());
                if(computedSum.compareTo(returnedSum)==0){
                    amount = amount.add(new BigDecimal(payItemResItems.getSum()));
                } else {
                    amount = amount.add(new BigDecimal(payItemResItems.getSum()));
                }

            }
            PayItemResVo payItemResVo = new PayItemResVo();
            payItemResVo.setAmount(amount.toString()); // 就诊总和
            payItemResVo.setItems(items);
            payItemResVo.setItemType(items.get(0).getItemType());

            return payItemResVo;
        }
        return null;
    }

    /*
     * 由订单详情构建费用明细
     *
     * @params  opBusinessOrderDetailEntitiesList
     * @return
     */
    private List<PayItemResItems> buildPayItemResItems(List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntitiesList) {

        // Null or empty input gives an empty list. Numbers become strings via toString, so a
        // Double quantity of 2 reads "2.0" and a BigDecimal price keeps its stored scale.
        // buildPayItemResVoForDetail parses these strings back.
        List<PayItemResItems> payItemResItemsList = new ArrayList<>();

        if (null == opBusinessOrderDetailEntitiesList || opBusinessOrderDetailEntitiesList.isEmpty()) {
            return payItemResItemsList;
        }
        for (OpBusinessOrderDetailEntity opBusinessOrderDetailEntity : opBusinessOrderDetailEntitiesList) {

            // 详情集合
            PayItemResItems payItemResItems = new PayItemResItems();
            payItemResItems.setId(opBusinessOrderDetailEntity.getItemId());
            payItemResItems.setDesc(opBusinessOrderDetailEntity.getItemName());
            payItemResItems.setUnit(opBusinessOrderDetailEntity.getUnit());
            payItemResItems.setPrice(opBusinessOrderDetailEntity.getPrice().toString()); // 实际价格
            payItemResItems.setQty(opBusinessOrderDetailEntity.getQuantity().toString());
            payItemResItems.setSum(opBusinessOrderDetailEntity.getMoney().toString());  // 实际的总费用
            payItemResItems.setItemType(opBusinessOrderDetailEntity.getItemType());
            payItemResItemsList.add(payItemResItems);


        }
        return payItemResItemsList;
    }

    /**
     * 提交订单，发起请求，获取支付钥
     *
     *
     * @param outpatientPaymentReqVO
     * @return
     */
    @Override
    public BaseResponse<String> outpatientPayment(OutpatientPaymentReqVO outpatientPaymentReqVO) throws OutpatientPaymentException {

        // Checks the pay-message cache first. Within TWO_HOURS of a successful prepay, a repeat
        // request returns the same cached pay message without touching the database or the trade
        // platform.
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，key为：{}", outpatientPaymentReqVO.getOutPatientId());
        String payment = jedisCluster.get(outpatientPaymentReqVO.getOutPatientId() + "_pay");
        if(StringUtils.isNotBlank(payment)){
            return BaseResponse.success(payment);
        }
        // Missing cached charges mean getPayItem was not called for this id or its entry expired,
        // and the user is told to order again.
        String payItemDatasDTOStr = jedisCluster.get(outpatientPaymentReqVO.getOutPatientId());

        if (StringUtils.isEmpty(payItemDatasDTOStr)) {
            throw new OutpatientPaymentException("该订单已失效，请重新操作下单！");
        }
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，获取的结果为：{}", payItemDatasDTOStr);

        PayItemDatasDTO payItemDatasDTO = JSON.parseObject(payItemDatasDTOStr, PayItemDatasDTO.class);
        log.info("===》payItemDatasDTO：{}", payItemDatasDTO);
        // When a business order is already stored for this id, only a new trade order and prepay
        // are issued for it and the result returned. No further rows are written on this path.
        OpBusinessOrderEntity orderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        if (null != orderEntity) {
            // 构建请求参数
            OutpatientPayReqVO outpatientPayReqVO = buildOutpatientPayReqVO(orderEntity,outpatientPaymentReqVO);
            log.info("outpatientPayment 门诊缴费支付参数-> :{}",outpatientPayReqVO);
            // 创建支付订单,获取支付凭证
            BaseResponse<String> baseResponse = payCreateOrder(outpatientPayReqVO, orderEntity);
            log.info("outpatientPayment 门诊缴费请求支付返回信息：baseResponse:{}",baseResponse);
            return baseResponse;
        }
        // 1.构建基础订单
        OpBusinessOrderEntity opBusinessOrderEntity = buildOpBusinessOrderEntity(payItemDatasDTO,outpatientPaymentReqVO);
        // 2.构建请求参数
        OutpatientPayReqVO outpatientPayReqVO = buildOutpatientPayReqVO(opBusinessOrderEntity,outpatientPaymentReqVO);
        log.info("outpatientPayment 门诊缴费支付参数-> :{}",outpatientPayReqVO);
        // 3.创建支付订单,获取支付凭证
        BaseResponse<String> baseResponse = payCreateOrder(outpatientPayReqVO, opBusinessOrderEntity);
        log.info("outpatientPayment 门诊缴费请求支付返回信息：baseResponse:{}",baseResponse);
        if(!baseResponse.isSuccess()){
            return baseResponse;
        }
        // 4.存支付信息 开单信息 和 业务信息。
        // 4.1存订单基本信息
        opBusinessOrderEntityMapper.insertSelective(opBusinessOrderEntity);
        // 4.2 存订单详情信息
        log.info("=====>存订单详情表begin");
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntityList = buildOpBusinessOrderDetailEntity(payItemDatasDTO,outpatientPaymentReqVO.getHospitalName());
        for (OpBusinessOrderDetailEntity opBusinessOrderDetailEntity : opBusinessOrderDetailEntityList) {
            opBusinessOrderDetailEntityMapper.insertSelective(opBusinessOrderDetailEntity);
        }
        log.info("======>存订单详情表end");

        // A recharge row of order type "1" that is already PAID is left untouched, and the pay
        // message is returned as is.
        OpRechargePaymentOrderEntity opRechargePaymentOrder = opRechargePaymentOrderEntityMapper.selectByOutPatientAndOrderType(outpatientPaymentReqVO.getOutPatientId(), "1");
        if(null != opRechargePaymentOrder && Objects.equals(PAID,opRechargePaymentOrder.getPayStatus())){
            return baseResponse;
        }

        // 4.3 存支付订单信息
        log.info("=====>recharge新增begin");
        // Must run after payCreateOrder, which stores the trade number on outpatientPayReqVO;
        // buildOpRechargePaymentOrderEntity copies it into payBillNo.
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = buildOpRechargePaymentOrderEntity(outpatientPayReqVO,outpatientPaymentReqVO, opBusinessOrderEntity);
        // Keeps one recharge row per order: inserts one when none exists, otherwise overwrites the
        // first match found by outPatientId, reusing its id.
        List<OpRechargePaymentOrderEntity> opRechargePaymentOrderEntities = opRechargePaymentOrderEntityMapper.selectListByOutPatientId(opRechargePaymentOrderEntity.getOutPatientId());
        if (CollectionUtils.isEmpty(opRechargePaymentOrderEntities)) {
            opRechargePaymentOrderEntityMapper.insertSelective(opRechargePaymentOrderEntity);
        } else {
            log.info("=====>recharge已存在，做修改");
            opRechargePaymentOrderEntity.setId(opRechargePaymentOrderEntities.get(0).getId());
            opRechargePaymentOrderEntityMapper.updateByPrimaryKeySelective(opRechargePaymentOrderEntity);
        }
        log.info("=====>recharge新增end");
        return baseResponse;
    }


    /**
     * 医保支付：提交订单，发起请求，获取支付钥
     *
     *
     * @param outpatientPaymentReqVO
     * @return
     */
    @Override
    public BaseResponse<String> outpatientPaymentByYb(OutpatientPaymentReqVO outpatientPaymentReqVO) throws OutpatientPaymentException {

        // Insurance variant of outpatientPayment with the same cache checks and save order. It
        // shares the "_pay" key, so a pay message cached by either flow is returned by both.
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，key为：{}", outpatientPaymentReqVO.getOutPatientId());
        String payment = jedisCluster.get(outpatientPaymentReqVO.getOutPatientId() + "_pay");
        if(StringUtils.isNotBlank(payment)){
            return BaseResponse.success(payment);
        }
        String payItemDatasDTOStr = jedisCluster.get(outpatientPaymentReqVO.getOutPatientId());

        if (StringUtils.isEmpty(payItemDatasDTOStr)) {
            throw new OutpatientPaymentException("该订单已失效，请重新操作下单！");
        }
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，获取的结果为：{}", payItemDatasDTOStr);

        PayItemDatasDTO payItemDatasDTO = JSON.parseObject(payItemDatasDTOStr, PayItemDatasDTO.class);
        log.info("===》payItemDatasDTO：{}", payItemDatasDTO);

        OpBusinessOrderEntity orderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        if (null != orderEntity) {
            // 构建请求参数
            OutpatientPayReqVO outpatientPayReqVO = buildOutpatientPayReqVO(orderEntity,outpatientPaymentReqVO);
            log.info("outpatientPayment 门诊缴费支付参数-> :{}",outpatientPayReqVO);
            // 创建支付订单,获取支付凭证
            BaseResponse<String> baseResponse = payCreateOrderByYb(outpatientPayReqVO, orderEntity,outpatientPaymentReqVO);
            log.info("outpatientPayment 门诊缴费请求支付返回信息：baseResponse:{}",baseResponse);
            return baseResponse;
        }
        // 1.构建基础订单
        OpBusinessOrderEntity opBusinessOrderEntity = buildOpBusinessOrderEntity(payItemDatasDTO,outpatientPaymentReqVO);
        // 2.构建请求参数
        OutpatientPayReqVO outpatientPayReqVO = buildOutpatientPayReqVO(opBusinessOrderEntity,outpatientPaymentReqVO);
        log.info("outpatientPayment 门诊缴费支付参数-> :{}",outpatientPayReqVO);
        // 3.创建支付订单,获取支付凭证
        BaseResponse<String> baseResponse = payCreateOrderByYb(outpatientPayReqVO, opBusinessOrderEntity,outpatientPaymentReqVO);
        log.info("outpatientPayment 门诊缴费请求支付返回信息：baseResponse:{}",baseResponse);
        if(!baseResponse.isSuccess()){
            return baseResponse;
        }
        // 4.存支付信息 开单信息 和 业务信息。
        // 4.1存订单基本信息
        opBusinessOrderEntity.setAdmIds(outpatientPaymentReqVO.getGroupRecipeID());
        opBusinessOrderEntity.setPayInfo(outpatientPaymentReqVO.getPayOrdId()+"|"+outpatientPaymentReqVO.getPayToken());
        opBusinessOrderEntityMapper.insertSelective(opBusinessOrderEntity);
        // 4.2 存订单详情信息
        log.info("=====>存订单详情表begin");
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntityList = buildOpBusinessOrderDetailEntity(payItemDatasDTO,outpatientPaymentReqVO.getHospitalName());
        for (OpBusinessOrderDetailEntity opBusinessOrderDetailEntity : opBusinessOrderDetailEntityList) {
            opBusinessOrderDetailEntityMapper.insertSelective(opBusinessOrderDetailEntity);
        }
        log.info("======>存订单详情表end");

        OpRechargePaymentOrderEntity opRechargePaymentOrder = opRechargePaymentOrderEntityMapper.selectByOutPatientAndOrderType(outpatientPaymentReqVO.getOutPatientId(), "1");
        if(null != opRechargePaymentOrder && Objects.equals(PAID,opRechargePaymentOrder.getPayStatus())){
            return baseResponse;
        }

        // 4.3 存支付订单信息
        log.info("=====>recharge新增begin");
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = buildOpRechargePaymentOrderEntity(outpatientPayReqVO,outpatientPaymentReqVO, opBusinessOrderEntity);
        List<OpRechargePaymentOrderEntity> opRechargePaymentOrderEntities = opRechargePaymentOrderEntityMapper.selectListByOutPatientId(opRechargePaymentOrderEntity.getOutPatientId());
        if (CollectionUtils.isEmpty(opRechargePaymentOrderEntities)) {
            opRechargePaymentOrderEntityMapper.insertSelective(opRechargePaymentOrderEntity);
        } else {
            log.info("=====>recharge已存在，做修改");
            opRechargePaymentOrderEntity.setId(opRechargePaymentOrderEntities.get(0).getId());
            opRechargePaymentOrderEntityMapper.updateByPrimaryKeySelective(opRechargePaymentOrderEntity);
        }
        log.info("=====>recharge新增end");
        log.info("=====>医保缴费拉起支付出参:{}",baseResponse);
        return baseResponse;
    }




    /**
     * Builds a gateway envelope around a new, empty ComfirmPayNewReq. Channel name and code come
     * from the order's channel code, plus the configured organ code and a snowflake transaction
     * id.
     */
    public FrontRequest<ComfirmPayNewReq> buildComfirmPayNewReq(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity) {
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();

        FrontRequest<ComfirmPayNewReq> gatewayRequest = new FrontRequest<>();

        gatewayRequest.setChannelName(ChannelEnum.getDisplay(opBusinessOrderEntity.getChannelCode()));
        gatewayRequest.setChannel(opBusinessOrderEntity.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(comfirmPayNewReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 门诊缴费按金额退款
     */
    @Override
    public BaseResponse<String> outPatientRefundNew(String outPatientId,String money) {
        // 1.查询订单信息
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        // 2.查询支付信息
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientAndOrderType(outPatientId, String.valueOf(OrderTypeEnum.PAYMENT_ORDER.getValue()));
        // Partial refund: the payment-type recharge row must exist and be in HAS_PAY_OR_REFUND
        // status.
        if (null == opRechargePaymentOrderEntity) {
            return BaseResponse.error("没有查到可退款订单");
        }
        if (!PayStatusEnum.HAS_PAY_OR_REFUND.getValue().equals(opRechargePaymentOrderEntity.getPayStatus().intValue())) {
            return BaseResponse.error("当前状态不可退");
        }
        // The refund amount must be above zero and at most the paid dealMoney. Example: with
        // dealMoney 50.00, "50" and "0.01" pass while "0" and "50.01" are rejected. A non-numeric
        // money string throws NumberFormatException here. The gateway reply is returned as is, and
        // this path writes nothing to the database.
        BigDecimal refundAmount = new BigDecimal(money);
        BigDecimal paidAmount = opRechargePaymentOrderEntity.getDealMoney();
        if (refundAmount.compareTo(BigDecimal.ZERO) <= 0 || paidAmount == null || refundAmount.compareTo(paidAmount) > 0) {
            return BaseResponse.error("退款金额不正确");
        }
        // 3.退款
        return outpatientRefundNew(opBusinessOrderEntity, opRechargePaymentOrderEntity,money);
    }



    /**
     * 门诊缴费退款
     */
    @Override
    public BaseResponse<String> outPatientRefund(String outPatientId) {
        // 1.查询订单信息
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        // 2.查询支付信息
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientAndOrderType(outPatientId, String.valueOf(OrderTypeEnum.PAYMENT_ORDER.getValue()));
        // Full refund of the paid row's dealMoney, gated by the same existence and status checks
        // as the amount-based refund.
        if (null == opRechargePaymentOrderEntity) {
            return BaseResponse.error("没有查到可退款订单");
        }
        if (!PayStatusEnum.HAS_PAY_OR_REFUND.getValue().equals(opRechargePaymentOrderEntity.getPayStatus().intValue())) {
            return BaseResponse.error("当前状态不可退");
        }
        // 3.退款
        BaseResponse<String> baseResponse = outpatientRefund(opBusinessOrderEntity, opRechargePaymentOrderEntity);
        // On failure the gateway message is stored in the order remark through updateByPrimaryKey,
        // which writes the whole entity, and the caller gets a generic error.
        if (!baseResponse.isSuccess()) {
            opBusinessOrderEntity.setRemark("发起退款失败：" + baseResponse.getMsg());
            // 记录退款业务信息
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

            log.error("发起退款失败");
            return BaseResponse.error("发起退款失败");
        }
        // 4.数据库修改退款信息
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue());
        opBusinessOrderEntity.setRemark(BusinessOrderStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getDisplay());
        // 记录退款业务信息
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

        // 5.保存退款订单信息
        saveOpRechargePaymentOrder(opRechargePaymentOrderEntity);
        return BaseResponse.success("发起退款成功");
    }

    /**
     * 构建确认缴费请求体
     *
     * @param queryPayStatusReqVo
     * @param opBusinessOrderEntity
     * @return
     */
    private GatewayRequest<ComfirmPayNewReq> buildComfirmPayNew(QueryPayStatusReqVo queryPayStatusReqVo, OpBusinessOrderEntity opBusinessOrderEntity) {
        // Fills a ComfirmPayNewReqMsg with the amount, the order id and the pay date formatted as
        // yyyy-MM-dd. Returns an envelope whose body is a new ComfirmPayNewReq, with channel from
        // the query's payChannel, the configured organ code, keyword comfirmPayNew and a snowflake
        // transaction id.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        GatewayRequest<ComfirmPayNewReq> gatewayRequest = new GatewayRequest<>();

        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        ComfirmPayNewReqMsg comfirmPayNewReqMsg = new ComfirmPayNewReqMsg();
        comfirmPayNewReqMsg.setPayment(opBusinessOrderEntity.getMoney().toString());
        comfirmPayNewReqMsg.setOrderid(opBusinessOrderEntity.getOutPatientId());
        comfirmPayNewReqMsg.setAccdate(simpleDateFormat.format(opBusinessOrderEntity.getPayTime()));
        gatewayRequest.setBody(comfirmPayNewReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(queryPayStatusReqVo.getPayChannel()));
        gatewayRequest.setChannel(queryPayStatusReqVo.getPayChannel());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("comfirmPayNew");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return gatewayRequest;
    }


    /**
     * 发起退款
     *
     * @param opBusinessOrderEntity
     * @param opRechargePaymentOrderEntity
     * @return
     */
    private BaseResponse<String> outpatientRefund(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity) {
        // 获取业务配置信息
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
        // The merchant config found by merchant code and the bizSysSeqJF setting supplies both the
        // applyCode and the signing key. Without it no refund is attempted.
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        RefundOrderVoReq refundOrderVoReq = new RefundOrderVoReq();
        refundOrderVoReq.setPayChannel(opRechargePaymentOrderEntity.getPaymentSeq());
        refundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        // The full refund reuses the order id as outTradeNo and asks for the whole dealMoney
        // against the order's total money.
        refundOrderVoReq.setOutTradeNo(opRechargePaymentOrderEntity.getOutPatientId());
        refundOrderVoReq.setDealTradeNo(opRechargePaymentOrderEntity.getDealSeq());

        refundOrderVoReq.setTotalAmount(opBusinessOrderEntity.getMoney());
        refundOrderVoReq.setRefundAmount(opRechargePaymentOrderEntity.getDealMoney());
        refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getOutpatientRefundNotifyUrl());
        //构建 Sign 参数
        Map<String, String> map = SignUtil.getKeyAndValue(refundOrderVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());

        refundOrderVoReq.setSign(sign);

        log.info("RefundServiceImpl.refund->start，请求参数refundOrderVoReq为：{}", refundOrderVoReq);

        BaseResponse<String> baseResponse = refund(refundOrderVoReq);

        log.info("RefundServiceImpl.refund->请求退款返回信息：baseResponse:{}", baseResponse);
        if(baseResponse == null){
            log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，返回参数baseResponse为空");
            return BaseResponse.error("发起退款失败");
        }
        // A code other than "1" is only logged. The reply is returned unchanged, so the caller
        // decides through isSuccess.
        if(!baseResponse.getCode().equals("1")){
            log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，错误信息为：{}",baseResponse.getMsg());
        }
        return baseResponse;
    }



    /**
     * 按指定金额发起退款
     *
     * @param opBusinessOrderEntity
     * @param opRechargePaymentOrderEntity
     * @param money
     * @return
     */
    private BaseResponse<String> outpatientRefundNew(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity,String money) {
        // 获取业务配置信息
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        RefundOrderVoReq refundOrderVoReq = new RefundOrderVoReq();
        refundOrderVoReq.setPayChannel(opRechargePaymentOrderEntity.getPaymentSeq());
        refundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        // Unlike the full refund, a fresh snowflake id is used as outTradeNo, so repeated partial
        // refunds of one order each carry their own refund number. refundAmount is the caller's
        // money.
        refundOrderVoReq.setOutTradeNo(String.valueOf(snowflakeIdWorker.nextId()));
        refundOrderVoReq.setDealTradeNo(opRechargePaymentOrderEntity.getDealSeq());

        refundOrderVoReq.setTotalAmount(opBusinessOrderEntity.getMoney());
        refundOrderVoReq.setRefundAmount(new BigDecimal(money));
        refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getOutpatientRefundNotifyUrl());
        //构建 Sign 参数
        Map<String, String> map = SignUtil.getKeyAndValue(refundOrderVoReq);
        // Signed after every field is set, with the same merchant key as the full refund.
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());

        refundOrderVoReq.setSign(sign);

        log.info("RefundServiceImpl.refund->start，请求参数refundOrderVoReq为：{}", refundOrderVoReq);

        BaseResponse<String> baseResponse = refund(refundOrderVoReq);

        log.info("RefundServiceImpl.refund->请求退款返回信息：baseResponse:{}", baseResponse);
        if(baseResponse == null){
            log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，返回参数baseResponse为空");
            return BaseResponse.error("发起退款失败");
        }
        if(!baseResponse.getCode().equals("1")){
            log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，错误信息为：{}",baseResponse.getMsg());
        }
        return baseResponse;
    }


    /**
     * 构建发起支付参数
     * @param opBusinessOrderEntity
     * @param outpatientPaymentReqVO
     * @return
     */
    private OutpatientPayReqVO buildOutpatientPayReqVO(OpBusinessOrderEntity opBusinessOrderEntity, OutpatientPaymentReqVO outpatientPaymentReqVO) {
        // Request built for the trade flow. outTradeNo is the outPatientId, actual and total
        // amount both equal the order money, and userSign carries the openId. tradeNo stays empty
        // until payCreateOrder fills it.
        OutpatientPayReqVO outpatientPayReqVO = new OutpatientPayReqVO();
        outpatientPayReqVO.setMchCode(propertiesConstant.getMchCode());
        outpatientPayReqVO.setOutTradeNo(outpatientPaymentReqVO.getOutPatientId());
        outpatientPayReqVO.setPayChannel(outpatientPaymentReqVO.getPayChannel());
        outpatientPayReqVO.setPayType(outpatientPaymentReqVO.getPayType());
        outpatientPayReqVO.setProductInfo("门诊缴费");
        outpatientPayReqVO.setServiceCode(ServiceCodeEnum.OUTPATIENT.getValue());
        outpatientPayReqVO.setActuallyAmount(opBusinessOrderEntity.getMoney());
        outpatientPayReqVO.setTotalAmount(opBusinessOrderEntity.getMoney());
        outpatientPayReqVO.setUserSign(outpatientPaymentReqVO.getOpenId());
        outpatientPayReqVO.setNonceStr(SignUtil.getNonceStr());

        outpatientPayReqVO.setPayNotifyUrl(propertiesConstant.getOutpatientPayNotifyUrl());

        return outpatientPayReqVO;
    }


    /**
     * 构建支付订单信息
     * @param outpatientPayReqVO
     * @param outpatientPaymentReqVO
     * @param opBusinessOrderEntity
     * @return
     */
    private OpRechargePaymentOrderEntity buildOpRechargePaymentOrderEntity(OutpatientPayReqVO outpatientPayReqVO, OutpatientPaymentReqVO outpatientPaymentReqVO, OpBusinessOrderEntity opBusinessOrderEntity) {
        // New payment-type recharge row in TO_BE_PAID state. dealMoney copies the order money, and
        // paymentSeq holds the pay channel that refunds later reuse and the success view shows.
        // payBillNo holds the trade number from createOrder.
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = new OpRechargePaymentOrderEntity();
        Date date = new Date();
        opRechargePaymentOrderEntity.setCreateTime(date);
        opRechargePaymentOrderEntity.setUpdateTime(date);
        opRechargePaymentOrderEntity.setRemark("待支付");
        opRechargePaymentOrderEntity.setOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        opRechargePaymentOrderEntity.setOrderType(OrderTypeEnum.PAYMENT_ORDER.getValue().byteValue()); // 缴费订单
        opRechargePaymentOrderEntity.setDealMoney(opBusinessOrderEntity.getMoney());
        opRechargePaymentOrderEntity.setBizSysSeq(ServiceCodeEnum.OUTPATIENT.getValue());
        opRechargePaymentOrderEntity.setPayStatus(TO_BE_PAID); // 待支付

        opRechargePaymentOrderEntity.setMerchantSeq(propertiesConstant.getMchCode());
        opRechargePaymentOrderEntity.setPaymentSeq(outpatientPaymentReqVO.getPayChannel());
        opRechargePaymentOrderEntity.setUserId(outpatientPaymentReqVO.getUserId());
        opRechargePaymentOrderEntity.setPaymentTime(new Date());  // 支付时间默认为创建时间
        opRechargePaymentOrderEntity.setPayBillNo(outpatientPayReqVO.getTradeNo());
        return opRechargePaymentOrderEntity;
    }

    /**
     * 创建交易订单并预支付
     * @param outpatientPayReqVO
     * @param opBusinessOrderEntity
     * @return
     */
    private BaseResponse<String> payCreateOrder(OutpatientPayReqVO outpatientPayReqVO, OpBusinessOrderEntity opBusinessOrderEntity) {
        // Two-step trade: createOrder gives a tradeNo that buildPrepayRequest puts into the
        // prepay. Both requests get organ code "LLYQ" when the dept name contains 洛龙 and "YBB"
        // otherwise.
        FrontRequest<CreateOrderRequest> request = buildCreateOrderRequest(outpatientPayReqVO, opBusinessOrderEntity);
        if(opBusinessOrderEntity.getDeptName().contains("洛龙")) {
            request.setOrganCode("LLYQ");
        } else {
            request.setOrganCode("YBB");
        }
        log.info("门诊缴费支付创建订单入参->{}", JSON.toJSONString(request));
        FrontResponse<CreateOrderResponse> createOrderFrontResponse = paymentClient.createOrder(request);

        // Each step fails on a null reply, a code other than "1" or a null body. It then returns
        // an error without caching anything or setting tradeNo.
        if (Objects.isNull(createOrderFrontResponse) || !"1".equals(createOrderFrontResponse.getCode())) {
            log.error("【门诊缴费支付】创建交易订单失败{}", JSON.toJSONString(createOrderFrontResponse));
            return BaseResponse.error("调用源启支付平台，创建收款订单失败");
        }
        CreateOrderResponse createOrderResponse = createOrderFrontResponse.getBody();
        if (Objects.isNull(createOrderResponse)) {
            log.error("【门诊缴费支付】创建交易订单失败,返回实体为空");
            return BaseResponse.error("调用源启支付平台，创建收款订单失败");
        }
        FrontRequest<PrepayRequest> prepayRequest = buildPrepayRequest(createOrderResponse, outpatientPayReqVO,opBusinessOrderEntity);
        if(opBusinessOrderEntity.getDeptName().contains("洛龙")) {
            prepayRequest.setOrganCode("LLYQ");
        } else {
            prepayRequest.setOrganCode("YBB");
        }
        log.info("门诊缴费支付预支付入参->{}", JSON.toJSONString(prepayRequest));
        FrontResponse<PrepayResponse> prepayFrontResponse = paymentClient.prepay(prepayRequest);
        if (Objects.isNull(prepayFrontResponse) || !"1".equals(prepayFrontResponse.getCode())) {
            log.error("【门诊缴费支付】预支付下单失败{}", JSON.toJSONString(prepayFrontResponse));
            return BaseResponse.error("调用源启支付平台，预下单失败");
        }
        PrepayResponse prepayResponse = prepayFrontResponse.getBody();
        if (Objects.isNull(prepayResponse)) {
            log.error("【门诊缴费支付】预支付下单失败,返回实体为空");
            return BaseResponse.error("调用源启支付平台，预支付下单失败");
        }
        // The pay message is parsed as JSON and its "package" value is copied to an added
        // "packageValue" key, keeping the original. Example: {"package":"p1"} becomes
        // {"package":"p1","packageValue":"p1"}.
        String payMsg = prepayResponse.getPayMsg();
        JSONObject jsonObject = JSONObject.parseObject(payMsg);
        jsonObject.put("packageValue",jsonObject.get("package"));
        // 缓存支付结果
        jedisCluster.set(opBusinessOrderEntity.getOutPatientId() + "_pay", jsonObject.toJSONString());
        jedisCluster.expire(opBusinessOrderEntity.getOutPatientId() + "_pay", TWO_HOURS);

        // Side effect read by buildOpRechargePaymentOrderEntity, so the recharge row must be built
        // after this call.
        outpatientPayReqVO.setTradeNo(createOrderResponse.getTradeNo());
        return BaseResponse.success(jsonObject.toJSONString());
    }

    /**
     * Insurance version of payCreateOrder with the same organ-code choice, error handling, package
     * copy and caching. Only the prepay body differs; it is built by buildPrepayRequestByYb.
     */
    private BaseResponse<String> payCreateOrderByYb(OutpatientPayReqVO outpatientPayReqVO, OpBusinessOrderEntity opBusinessOrderEntity, OutpatientPaymentReqVO outpatientPaymentReqVO) {
        FrontRequest<CreateOrderRequest> request = buildCreateOrderRequest(outpatientPayReqVO, opBusinessOrderEntity);
        if(opBusinessOrderEntity.getDeptName().contains("洛龙")) {
            request.setOrganCode("LLYQ");
        } else {
            request.setOrganCode("YBB");
        }
        log.info("医保门诊缴费支付创建订单入参->{}", JSON.toJSONString(request));
        FrontResponse<CreateOrderResponse> createOrderFrontResponse = paymentClient.createOrder(request);

        if (Objects.isNull(createOrderFrontResponse) || !"1".equals(createOrderFrontResponse.getCode())) {
            log.error("【医保门诊缴费】创建交易订单失败{}", JSON.toJSONString(createOrderFrontResponse));
            return BaseResponse.error("调用源启支付平台，创建收款订单失败");
        }
        CreateOrderResponse createOrderResponse = createOrderFrontResponse.getBody();
        if (Objects.isNull(createOrderResponse)) {
            log.error("【医保门诊缴费】创建交易订单失败,返回实体为空");
            return BaseResponse.error("调用源启支付平台，创建收款订单失败");
        }
        FrontRequest<PrepayRequest> prepayRequest = buildPrepayRequestByYb(createOrderResponse, outpatientPayReqVO,opBusinessOrderEntity,outpatientPaymentReqVO);
        if(opBusinessOrderEntity.getDeptName().contains("洛龙")) {
            prepayRequest.setOrganCode("LLYQ");
        } else {
            prepayRequest.setOrganCode("YBB");
        }
        log.info("医保门诊缴费支付预支付入参->{}", JSON.toJSONString(prepayRequest));
        FrontResponse<PrepayResponse> prepayFrontResponse = paymentClient.prepay(prepayRequest);
        if (Objects.isNull(prepayFrontResponse) || !"1".equals(prepayFrontResponse.getCode())) {
            log.error("【医保门诊缴费】预支付下单失败{}", JSON.toJSONString(prepayFrontResponse));
            return BaseResponse.error("调用源启支付平台，预下单失败");
        }
        PrepayResponse prepayResponse = prepayFrontResponse.getBody();
        if (Objects.isNull(prepayResponse)) {
            log.error("【医保门诊缴费】预支付下单失败,返回实体为空");
            return BaseResponse.error("调用源启支付平台，预支付下单失败");
        }
        String payMsg = prepayResponse.getPayMsg();
        JSONObject jsonObject = JSONObject.parseObject(payMsg);
        jsonObject.put("packageValue",jsonObject.get("package"));
        // 缓存支付结果
        jedisCluster.set(opBusinessOrderEntity.getOutPatientId() + "_pay", jsonObject.toJSONString());
        jedisCluster.expire(opBusinessOrderEntity.getOutPatientId() + "_pay", TWO_HOURS);

        outpatientPayReqVO.setTradeNo(createOrderResponse.getTradeNo());
        return BaseResponse.success(jsonObject.toJSONString());
    }


    private FrontRequest<CreateOrderRequest> buildCreateOrderRequest(OutpatientPayReqVO outpatientPayReqVO, OpBusinessOrderEntity opBusinessOrderEntity){
        FrontRequest<CreateOrderRequest> request = new FrontRequest<>();
        request.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        // businessId is the outPatientId and identityId is the patient's organ id, which is the
        // card number from the card lookup. payAmount and totalAmount are both the order money.
        CreateOrderRequest createOrderRequest = CreateOrderRequest.builder()
                .businessId(opBusinessOrderEntity.getOutPatientId())
                .goodsCode("payment")
                .identityId(opBusinessOrderEntity.getPatientOrganId())
                .isAgency("false")
                .macNumber("互医微信小程序")
                .name(opBusinessOrderEntity.getPatientName())
                .operator("zwby")
                .orderBody("互联网医院小程序门诊缴费")
                .payAmount(opBusinessOrderEntity.getMoney())
                .totalAmount(opBusinessOrderEntity.getMoney())
                .build();
        List<CreateOrderRequest.GoodsList> goodsList = new ArrayList<>();
        // A single goods line of quantity 1.0 whose price and amount equal the full order money,
        // so the goods total matches the order total.
        CreateOrderRequest.GoodsList goodsListObj = CreateOrderRequest.GoodsList.builder()
                .goodsAmount(opBusinessOrderEntity.getMoney())
                .goodsName("门诊缴费")
                .goodsPrice(opBusinessOrderEntity.getMoney())
                .goodsQuantity(new BigDecimal("1.0"))
                .goodsSpec("1").build();
        goodsList.add(goodsListObj);
        createOrderRequest.setGoodsList(goodsList);
        request.setBody(createOrderRequest);
        return request;
    }


    private FrontRequest<PrepayRequest> buildPrepayRequest(CreateOrderResponse createOrderResponse, OutpatientPayReqVO outpatientPayReqVO,
                                                           OpBusinessOrderEntity opBusinessOrderEntity) {
        FrontRequest<PrepayRequest> request = new FrontRequest<>();
        request.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        // requestNo ties the prepay to the order id, and tradeNo ties it to the trade created just
        // before. The notify URL and the callback URL in attachParams are the same configured
        // value, and bizContent carries the openid.
        PrepayRequest prepayRequest = PrepayRequest.builder()
                .requestNo(opBusinessOrderEntity.getOutPatientId())
                .tradeNo(createOrderResponse.getTradeNo())
                .payType("WeChatAppletPay")
                .payAmount(opBusinessOrderEntity.getMoney().toString())
                .macNumber("互医微信小程序")
                .notifyUrl(propertiesConstant.getOutpatientPayNotifyUrl())
                .build();
        AttachParams attachParams = AttachParams.builder().callbackUrl(propertiesConstant.getOutpatientPayNotifyUrl()).build();
        prepayRequest.setAttachParams(JSON.toJSONString(attachParams));
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("openid",outpatientPayReqVO.getUserSign());
        jsonObject.put("goods_desc","门诊缴费");
        prepayRequest.setBizContent(jsonObject.toJSONString());
        request.setBody(prepayRequest);
        return request;
    }

    private FrontRequest<PrepayRequest> buildPrepayRequestByYb(CreateOrderResponse createOrderResponse, OutpatientPayReqVO outpatientPayReqVO, OpBusinessOrderEntity opBusinessOrderEntity, OutpatientPaymentReqVO outpatientPaymentReqVO) {
        FrontRequest<PrepayRequest> request = new FrontRequest<>();
        request.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        // Same shape as buildPrepayRequest, but with the insurance pay type. "ByYb" is appended to
        // the configured notify URL for notifyUrl, the callback and return_url, so a base ending
        // in notify ends in notifyByYb.
        PrepayRequest prepayRequest = PrepayRequest.builder()
                .requestNo(opBusinessOrderEntity.getOutPatientId())
                .tradeNo(createOrderResponse.getTradeNo())
                .payType("HNYKDYBPay-WeChat")
                .payAmount(opBusinessOrderEntity.getMoney().toString())
                .macNumber("互医微信小程序")
                .notifyUrl(propertiesConstant.getOutpatientPayNotifyUrl()+"ByYb")
                .build();
        AttachParams attachParams = AttachParams.builder().callbackUrl(propertiesConstant.getOutpatientPayNotifyUrl()+"ByYb").build();
        prepayRequest.setAttachParams(JSON.toJSONString(attachParams));
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("openid",outpatientPayReqVO.getUserSign());
        jsonObject.put("buyer id",outpatientPayReqVO.getUserSign());
        jsonObject.put("goods_desc","医保门诊缴费-"+opBusinessOrderEntity.getPatientName()+"-"+opBusinessOrderEntity.getCardNo());

        if(org.springframework.util.StringUtils.isEmpty(outpatientPaymentReqVO.getSpbillCreateIp())) {
            jsonObject.put("spbill_create_ip","127.0.0.1");
        } else {
            jsonObject.put("spbill_create_ip",outpatientPaymentReqVO.getSpbillCreateIp());
        }
        jsonObject.put("medical_card_id","");
        jsonObject.put("payOrdId",outpatientPaymentReqVO.getPayOrdId());

        // 从缓存获取his交易流水号
        String medOrgOrd = redisTemplate.opsForValue().get(opBusinessOrderEntity.getAdmId());

        jsonObject.put("serial_no",medOrgOrd);
        jsonObject.put("medOrgOrd",medOrgOrd);
        jsonObject.put("order_type","IntPscPay");// 支付类型
        jsonObject.put("body","医保门诊缴费-"+opBusinessOrderEntity.getPatientName()+"-"+opBusinessOrderEntity.getCardNo());
        jsonObject.put("user_card_type",outpatientPaymentReqVO.getUserCardType());
        jsonObject.put("is_dept","4");

        jsonObject.put("city_id","410301");
        // The user's card number is sent as an MD5 digest from MD5Utils, not in plain form.
        // payAuthNo, setlLatlnt and the cash, insurance and fund amounts are copied from the
        // request as given.
        jsonObject.put("user_card_no", MD5Utils.string2MD5(outpatientPaymentReqVO.getUserCardNo()));

        jsonObject.put("payAuthNo",outpatientPaymentReqVO.getPayAuthNo());
        jsonObject.put("setlLatlnt",outpatientPaymentReqVO.getSetlLatlnt());
        jsonObject.put("return_url",propertiesConstant.getOutpatientPayNotifyUrl()+"ByYb");

        jsonObject.put("cash_fee",outpatientPaymentReqVO.getCashFee());
        jsonObject.put("insurance_fee",outpatientPaymentReqVO.getInsuranceFee());
        jsonObject.put("fundPay",outpatientPaymentReqVO.getFundPay());
        prepayRequest.setBizContent(jsonObject.toJSONString());
        request.setBody(prepayRequest);
        return request;
    }


    /**
     * Throws a message-less OutpatientPaymentException when the order, its recharge row or any
     * detail row is missing. The recharge row is selected by outPatientId alone, not by order
     * type.
     */
    @Override
    public PaySuccessInfoRespVO getPaySuccessInfo(String outPatientId) throws OutpatientPaymentException {

        // 1.查询业务信息表
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        // 2.查询充值信息表
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
        // 3.查询业务详情表信息
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList = opBusinessOrderDetailEntityMapper.selectByOutPatientId(outPatientId);
        if (null == opBusinessOrderEntity || null == opRechargePaymentOrderEntity || CollectionUtils.isEmpty(opBusinessOrderDetailList)) {
            throw new OutpatientPaymentException();
        }
        return buildPaySuccessInfoRespVO(opBusinessOrderEntity, opRechargePaymentOrderEntity, opBusinessOrderDetailList);
    }

    private PaySuccessInfoRespVO buildPaySuccessInfoRespVO(OpBusinessOrderEntity opBusinessOrderEntity,
                                                           OpRechargePaymentOrderEntity opRechargePaymentOrderEntity,
                                                           List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList) {

        // Amount and payment channel come from the recharge row; dept, doctor and date come from
        // the order.
        PaySuccessInfoRespVO paySuccessInfoRespVO = new PaySuccessInfoRespVO();
        // 设置科室信息
        paySuccessInfoRespVO.setDeptName(opBusinessOrderEntity.getDeptName());
        // 设置医生信息
        paySuccessInfoRespVO.setDocName(opBusinessOrderEntity.getDocName());
        // 设置时间
        paySuccessInfoRespVO.setAdmDate(opBusinessOrderEntity.getAdmTime());
        // 设置支付金额
        paySuccessInfoRespVO.setAmount(opRechargePaymentOrderEntity.getDealMoney().toString());
        // 设置请求订单号
        paySuccessInfoRespVO.setOutPatientId(opRechargePaymentOrderEntity.getOutPatientId());
        // 设置支付渠道编码
        paySuccessInfoRespVO.setPaymentSeq(opRechargePaymentOrderEntity.getPaymentSeq());
        // 1.筛选所有 ItemType， 返回具体信息 。
        TreeSet<String> itemType = new TreeSet<>();

        for (OpBusinessOrderDetailEntity opBusinessOrderDetail : opBusinessOrderDetailList) {
            if (!org.springframework.util.StringUtils.isEmpty(opBusinessOrderDetail.getItemType())) {
                itemType.add(opBusinessOrderDetail.getItemType());
            }
        }
        // 2.根据ItemType获取对应的信息具体信息，并且拼装返回参数
        List<ItemTypeVo> list ;

        if (!CollectionUtils.isEmpty(itemType)) {
            list = new ArrayList<>();
            for (String key : itemType) {
                ItemTypeVo itemTypeVo = new ItemTypeVo();


                // Only the MEDICAL_PAY and DIAGNOSIS_PAY values get a display name; any other type
                // still adds an ItemTypeVo with payItem unset. With no types at all, itemType on
                // the response stays unset rather than empty.
                if (ItemTypeEnum.MEDICAL_PAY.getValue().equals(key)){
                    itemTypeVo.setPayItem(ItemTypeEnum.MEDICAL_PAY.getDisplay());
                }
                if (ItemTypeEnum.DIAGNOSIS_PAY.getValue().equals(key)){
                    itemTypeVo.setPayItem(ItemTypeEnum.DIAGNOSIS_PAY.getDisplay());
                }
                list.add(itemTypeVo);

            }
            paySuccessInfoRespVO.setItemType(list);
        }

        // 设置支付渠道
        if (opRechargePaymentOrderEntity.getPaymentSeq() != null && WECHAT.equals(opRechargePaymentOrderEntity.getPaymentSeq())) {
            paySuccessInfoRespVO.setPaymentSeqName("微信支付");
        } else if (opRechargePaymentOrderEntity.getPaymentSeq() != null && ALIPAY.equals(opRechargePaymentOrderEntity.getPaymentSeq())){
            paySuccessInfoRespVO.setPaymentSeqName("支付宝支付");
        }
        return paySuccessInfoRespVO;
    }



    /**
     * 获取患者所有缴费动态/获取当前更新动态（历史）信息
     */
    @Override
    public List<OutpatientPaymentOrderRespVO> getOutpatientPaymentOrder(OutpatientPaymentOrderReqVO outpatientPaymentOrderReqVO)
            throws OutpatientPaymentException {
        // 构建返回参数
        List<OutpatientPaymentOrderRespVO> outpatientPaymentOrderRespVOList = new ArrayList<>();

        // 1.构建一个条件
        OpBusinessOrderEntity opBusinessOrderEntity = new OpBusinessOrderEntity();
        // Only the card number is set on the filter entity, so the mapper receives a null userId.
        opBusinessOrderEntity.setCardNo(outpatientPaymentOrderReqVO.getCardNo());
        List<OpBusinessOrderEntity> opBusinessOrderEntities = opBusinessOrderEntityMapper.selectByCardNoAndUserId(opBusinessOrderEntity);
        if (null == opBusinessOrderEntities || opBusinessOrderEntities.isEmpty()) {
            return outpatientPaymentOrderRespVOList;
        }

        for (OpBusinessOrderEntity opBusinessOrder : opBusinessOrderEntities) {
            OutpatientPaymentOrderRespVO outpatientPaymentOrderRespVO = new OutpatientPaymentOrderRespVO();

            // createTime is exposed as epoch milliseconds, and status is the numeric business
            // status as text.
            outpatientPaymentOrderRespVO.setCreateTime(opBusinessOrder.getCreateTime().getTime());
            outpatientPaymentOrderRespVO.setDeptName(opBusinessOrder.getDeptName());
            outpatientPaymentOrderRespVO.setDocName(opBusinessOrder.getDocName());
            outpatientPaymentOrderRespVO.setOutPatientId(opBusinessOrder.getOutPatientId());
            outpatientPaymentOrderRespVO.setPayStatus(opBusinessOrder.getStatus().toString());
            outpatientPaymentOrderRespVO.setAdmDate(opBusinessOrder.getAdmTime());
            outpatientPaymentOrderRespVO.setAmount(opBusinessOrder.getMoney());
            outpatientPaymentOrderRespVOList.add(outpatientPaymentOrderRespVO);
        }
        // Sorted by visit date, newest first, using the natural order of admTime's type; a null
        // admTime would make the comparator throw.
        outpatientPaymentOrderRespVOList.sort(Comparator.comparing(OutpatientPaymentOrderRespVO::getAdmDate).reversed());

        return outpatientPaymentOrderRespVOList;

    }





    /**
     * Records a refund as a new recharge row of type REFUND_ORDER in WAIT_PAY_OR_REFUND status. It
     * carries the original deal sequence, channel, merchant, user and the full dealMoney. The
     * original payment row is not changed, so later lookups by PAYMENT_ORDER still find it.
     */
    private void saveOpRechargePaymentOrder(OpRechargePaymentOrderEntity opRechargePaymentOrderEntity) {
        // 退款后存入退款信息
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntityNew = new OpRechargePaymentOrderEntity();

        opRechargePaymentOrderEntityNew.setRemark("门诊缴费，管理端发起退款");
        opRechargePaymentOrderEntityNew.setOutPatientId(opRechargePaymentOrderEntity.getOutPatientId());

        opRechargePaymentOrderEntityNew.setDealSeq(opRechargePaymentOrderEntity.getDealSeq());
        opRechargePaymentOrderEntityNew.setOrderType((byte) OrderTypeEnum.REFUND_ORDER.getValue().intValue());
        Date now = new Date();
        opRechargePaymentOrderEntityNew.setCreateTime(now);
        opRechargePaymentOrderEntityNew.setUpdateTime(now);
        opRechargePaymentOrderEntityNew.setDealMoney(opRechargePaymentOrderEntity.getDealMoney());
        opRechargePaymentOrderEntityNew.setBizSysSeq(opRechargePaymentOrderEntity.getBizSysSeq());
        opRechargePaymentOrderEntityNew.setPayStatus((byte) PayStatusEnum.WAIT_PAY_OR_REFUND.getValue().intValue());
        opRechargePaymentOrderEntityNew.setMerchantSeq(opRechargePaymentOrderEntity.getMerchantSeq());
        opRechargePaymentOrderEntityNew.setMerchantId(opRechargePaymentOrderEntity.getMerchantId());
        opRechargePaymentOrderEntityNew.setPaymentSeq(opRechargePaymentOrderEntity.getPaymentSeq());
        opRechargePaymentOrderEntityNew.setUserId(opRechargePaymentOrderEntity.getUserId());

        opRechargePaymentOrderEntityMapper.insertSelective(opRechargePaymentOrderEntityNew);

    }

    /**
     * 发起退款处理
     *
     * @param refundOrderVoReq
     * @return
     */
    private BaseResponse<String> refund(RefundOrderVoReq refundOrderVoReq) {
        // Posts the signed request as JSON to the configured refund URL and maps the reply onto
        // BaseResponse. Any exception, including network and parse errors, is logged and turned
        // into an error reply, so this method does not throw.
        try {
            // 请求获取退款信息
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(refundOrderVoReq));
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            if (null != baseResponse) {
                return baseResponse;
            }
            return BaseResponse.error("调用失败");
        } catch (Exception e) {
            log.error("RefundServiceImpl.refund->调用退款接口失败，失败信息为：{}", e.getMessage());
            return BaseResponse.error("调用失败");
        }
    }

    /**
     * 根据outPatientId获取导向信息
     *
     * @param outPatientId
     * @return
     */
    private List<GuidedInfoResVO> getGuidedInfo(String outPatientId){
        // No guide row gives an empty list.
        OpGuideEntity opGuideEntity = opGuideEntityMapper.selectByOutPatientId(outPatientId);
        if (null == opGuideEntity) {
            return new ArrayList<>();
        }

        //遍历返回数据
        String guideInfo = opGuideEntity.getGuideInfo();
        // guideInfo is a list of entries separated by "||", each holding an item and its
        // description separated by "^^". Example: "A^^go left||B^^floor 2" gives two entries. An
        // entry without "^^" makes the index-1 read throw ArrayIndexOutOfBoundsException, and a
        // null guideInfo throws on split.
        String[] guides = guideInfo.split("\\|\\|");

        List<GuidedInfoResVO> guidedInfoList = new ArrayList<>();
        for (int i = 0; i < guides.length; i++) {
            String[] itemAndDesc = guides[i].split("\\^\\^");
            System.out.println(itemAndDesc.length);

            GuidedInfoResVO guidedInfoResVO = new GuidedInfoResVO();

            guidedInfoResVO.setGuidedItem(itemAndDesc[0]);
            guidedInfoResVO.setGuidedDesc(itemAndDesc[1]);

            guidedInfoList.add(guidedInfoResVO);
        }

        return guidedInfoList;
    }
}
