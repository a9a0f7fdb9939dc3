/*
 * Serves inpatient features by passing requests to remote hospital and payment clients and saving
 * deposit orders through mappers. Admission lookups, deposit records, daily fee bills and record
 * lists each wrap a request body in a FrontRequest, call a client, and treat only response code
 * "1" as success. A deposit top-up takes two calls. inHospDepositCreateOrder looks up the
 * admission and stores an unpaid deposit row with a snowflake order number. InHospDepositPay then
 * uses that order number to create a trade order, request prepayment and cache the pay package in
 * the Redis cluster for two hours. The trade number from trade creation feeds the prepayment
 * request and is written back to the deposit row only after prepayment succeeds.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.api.InHospitalClient;
import com.tormeria.api.NetReportClient;
import com.tormeria.api.PaymentClient;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardReq;
import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardVo;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.hkdhisfront.inhosp.DepositRecordsItem;
import com.tormeria.hkdhisfront.inhosp.FeeItem;
import com.tormeria.hkdhisfront.inhosp.GetIPDepositRecordsReq;
import com.tormeria.hkdhisfront.inhosp.GetInpAdmissionReq;
import com.tormeria.hkdhisfront.inhosp.GetInpAdmissionResItems;
import com.tormeria.hkdhisfront.inhosp.GetOrdItemsReq;
import com.tormeria.hkdhisfront.inhosp.ReponseFeeListVo;
import com.tormeria.hkdhisfront.outpatient.FeeDetail;
import com.tormeria.hkdhisfront.payment.AttachParams;
import com.tormeria.hkdhisfront.payment.CreateOrderRequest;
import com.tormeria.hkdhisfront.payment.CreateOrderResponse;
import com.tormeria.hkdhisfront.payment.PrepayRequest;
import com.tormeria.hkdhisfront.payment.PrepayResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.mapper.DepositSetEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientCheckRecordEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.DepositSetEntity;
import com.tormeria.wisdommedical.model.InpatientCheckRecordEntity;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.InpatientPayorderEntity;
import com.tormeria.wisdommedical.pojo.vo.GetOrdItemsResItems;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetIhHospitalOrderItemsResVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.IhHospitalOrderFreeTypeVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.InHospDepositCreateOrderResVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.InHospitalRechargeDetailResVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetIhHospitalOrderItemsReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetInpAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospDepositCreateOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospDepositPayReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospitalRechargeDetailReqVO;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;

/**
 * <p>
 * 住院服务实现类
 * </p>
 *
 */
@Service
public class InHospitalServiceImpl implements InHospitalService {
    private static final Logger log = LoggerFactory.getLogger(InHospitalServiceImpl.class);

    /**
     * Supplies the deposit order numbers and the transaction ids of the front and payment
     * requests, so each call gets a fresh numeric id.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private DepositSetEntityMapper depositSetEntityMapper;
    @Autowired
    private InpatientDepositDetailEntityMapper inpatientDepositDetailEntityMapper;
    @Autowired
    private InpatientPayorderEntityMapper inpatientPayorderEntityMapper;
    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;
    @Autowired
    private InHospitalClient inHospitalClient;
    @Autowired
    private NetReportClient netReportClient;
    /**
     * Holds the prepay package per deposit order under the key orderSeq plus "_inhosp_pay". It is
     * written by payCreateOrder and read first by InHospDepositPay.
     */
    @Autowired
    private JedisCluster jedisCluster;
    @Autowired
    private PaymentClient paymentClient;
    @Autowired
    private InpatientCheckRecordEntityMapper inpatientCheckRecordEntityMapper;

    /**
    * 查询住院信息，并记录本次查询
    * @param getInpAdmissionReqVO 查询住院请求参数
    * @return 住院信息
    */
    @Override
    public GetInpAdmissionResItems getInpAdmissionItems(GetInpAdmissionReqVO getInpAdmissionReqVO) throws InHospitalException {
        // Only the card number goes into the body; no transaction id or organ code is set on this
        // request.
        FrontRequest<GetInpAdmissionReq> frontRequest = new FrontRequest<>();
        GetInpAdmissionReq getInpAdmissionReq = new GetInpAdmissionReq();
        getInpAdmissionReq.setCardNo(getInpAdmissionReqVO.getCardNo());
        frontRequest.setBody(getInpAdmissionReq);
        FrontResponse<GetInpAdmissionResItems> frontResponse = inHospitalClient.queryInHospInfo(frontRequest);
        // A null response and any code other than "1" are both treated as no admission found, so a
        // caller never gets a null result back from this method.
        if (Objects.isNull(frontResponse) || !Objects.equals(frontResponse.getCode(), "1")){
            log.error("InHospitalServiceImpl.getInpAdmissionItems->未查询到住院记录");
            throw new InHospitalException("未查询到住院记录");
        }
        // Overwrites the caller's cardNo with the inpatient number returned by the hospital, so
        // the check record stores that number. The caller's request object keeps the changed value
        // afterwards.
        getInpAdmissionReqVO.setCardNo(frontResponse.getBody().getInHospNo());
        addInpatientCheckRecord(getInpAdmissionReqVO);
        return frontResponse.getBody();
    }

    /**
     * Inserts one row per successful admission lookup, built from the request object whose cardNo
     * was just replaced by the inpatient number. It is also reached from inHospDepositCreateOrder,
     * where only cardNo is filled in on the request.
     */
    private void addInpatientCheckRecord(GetInpAdmissionReqVO getInpAdmissionReqVO) {
        InpatientCheckRecordEntity inpatientCheckRecordEntity = InpatientCheckRecordEntity.builder()
                .openId(getInpAdmissionReqVO.getOpenId())
                .inHospNo(getInpAdmissionReqVO.getCardNo())
                .organCode(getInpAdmissionReqVO.getOrganCode())
                .organName(getInpAdmissionReqVO.getChannelCode())
                .phone(getInpAdmissionReqVO.getPhone())
                .build();
        inpatientCheckRecordEntityMapper.insert(inpatientCheckRecordEntity);
    }

    /**
     * 住院充值明细
     * @param inHospitalRechargeDetailReqVO 请求实体
     * @return 充值明细及总金额
     */
    @Override
    public InHospitalRechargeDetailResVO getRechargeDetail(InHospitalRechargeDetailReqVO inHospitalRechargeDetailReqVO) throws InHospitalException {
        InHospitalRechargeDetailResVO inHospitalRechargeDetailResVO = new InHospitalRechargeDetailResVO();
        FrontRequest<GetIPDepositRecordsReq> frontRequest = new FrontRequest<>();
        GetIPDepositRecordsReq getIPDepositRecordsReq = new GetIPDepositRecordsReq();
        getIPDepositRecordsReq.setInHospNo(inHospitalRechargeDetailReqVO.getInHospNo());
        getIPDepositRecordsReq.setStartDate(inHospitalRechargeDetailReqVO.getStartDate());
        getIPDepositRecordsReq.setEndDate(inHospitalRechargeDetailReqVO.getEndDate());
        frontRequest.setBody(getIPDepositRecordsReq);
        // The inpatient number and the start and end dates are passed through unchanged, so the
        // hospital side decides the date format and range.
        FrontResponse<List<DepositRecordsItem>> frontResponse = inHospitalClient.prepayRecord(frontRequest);
        if (Objects.isNull(frontResponse) || !Objects.equals(frontResponse.getCode(), "1")){
            log.error("InHospitalServiceImpl.getRechargeDetail->未查询到充值明细");
            throw new InHospitalException("未查询到充值明细");
        }
        final List<DepositRecordsItem> depositRecordsItemList = frontResponse.getBody();
        // A success code with a null or empty list is reported with the same exception as a failed
        // call, so the caller cannot tell the two cases apart.
        if (CollectionUtils.isEmpty(depositRecordsItemList)){
            log.error("InHospitalServiceImpl.getRechargeDetail->未查询到充值明细");
            throw new InHospitalException("未查询到充值明细");
        }
        // Sums rechargeMoney, which arrives as text, and counts a null value as zero. For example
        // "12.50", null and "7.5" add up to 20.00, and toPlainString later gives "20.00" without
        // exponent notation. A non-numeric string makes the BigDecimal constructor throw
        // NumberFormatException.
        BigDecimal detailTotalMoney = depositRecordsItemList.stream().map(DepositRecordsItem::getRechargeMoney)
                .map(s -> s == null ? BigDecimal.ZERO : new BigDecimal(s)).reduce(BigDecimal.ZERO, BigDecimal::add);

        // Returns a new list ordered by rechargeTime from highest to lowest by its natural
        // ordering, so the latest recharge comes first when times compare chronologically. The
        // list in the response is left in its original order.
        List<DepositRecordsItem> collect = depositRecordsItemList.stream().sorted(Comparator.comparing(DepositRecordsItem::getRechargeTime).reversed()).collect(Collectors.toList());
        inHospitalRechargeDetailResVO.setDetailTotalMoney(detailTotalMoney.toPlainString());
        inHospitalRechargeDetailResVO.setDetailRechargeList(collect);
        return inHospitalRechargeDetailResVO;
    }

    /**
     * 获取住院费用明细
     * @param getHospitalOrderItemsReqVo 请求vo
     * @return 日清单费用明细
     */
    @Override
    public GetIhHospitalOrderItemsResVo getIhHospitalOrderItems(GetIhHospitalOrderItemsReqVo getHospitalOrderItemsReqVo) throws InHospitalException {

        //构建请求
        FrontRequest<GetOrdItemsReq> getOrdItemsReqGatewayRequest = buildGetInHospitalOrderItemDetailReq(getHospitalOrderItemsReqVo);
        // The request carries one day as both start and end date; see
        // buildGetInHospitalOrderItemDetailReq.
        FrontResponse<ReponseFeeListVo> frontResponse = inHospitalClient.queryDailyBill(getOrdItemsReqGatewayRequest);
        if (Objects.isNull(frontResponse) || !Objects.equals(frontResponse.getCode(), "1")){
            log.error("InHospitalServiceImpl.getIhHospitalOrderItems->未查询到费用明细");
            throw new InHospitalException("未查询到日清单费用明细");
        }
        final ReponseFeeListVo getOrdItemsRes = frontResponse.getBody();
        // Checks the body itself as well as an empty fee list, because a success code can still
        // come with no body.
        if (Objects.isNull(frontResponse.getBody()) || CollectionUtils.isEmpty(getOrdItemsRes.getFeeItemList())){
            log.error("InHospitalServiceImpl.getIhHospitalOrderItems->未查询到费用明细");
            throw new InHospitalException("未查询到日清单费用明细");
        }

        final List<FeeItem> feeItemList = getOrdItemsRes.getFeeItemList();
        GetIhHospitalOrderItemsResVo getIhHospitalOrderItemsResVo = new GetIhHospitalOrderItemsResVo();
        // 费用明细列表
        getIhHospitalOrderItemsResVo.setFeeItemList(feeItemList);
        // 设置 患者信息
        getIhHospitalOrderItemsResVo.setName(getOrdItemsRes.getName());
        // Patient name, sex, admission date and department come from the bill body, while the
        // inpatient number is echoed from the request.
        getIhHospitalOrderItemsResVo.setSex(getOrdItemsRes.getSex());
        getIhHospitalOrderItemsResVo.setAdmDate(getOrdItemsRes.getInDate());
        getIhHospitalOrderItemsResVo.setAdmDep(getOrdItemsRes.getDeptName());
        getIhHospitalOrderItemsResVo.setInHospNo(getHospitalOrderItemsReqVo.getInHospNo());
        // 总费用
        BigDecimal detailTotalMoney = feeItemList.stream().map(FeeItem::getCost)
                .map(s -> s == null ? BigDecimal.ZERO : new BigDecimal(s)).reduce(BigDecimal.ZERO, BigDecimal::add);
        // Same null-as-zero sum as for recharges, over each item's cost. Costs "30" and "4.25"
        // give a total of 34.25.
        getIhHospitalOrderItemsResVo.setTotalMoney(detailTotalMoney);


        // Builds one group without a fee type and copies each FeeItem field by field: itemName to
        // itmMastName, unitPrice to price, cost to amount, specs to spec and unit to uomDesc. Qty
        // and rate are copied unchanged.
        List<IhHospitalOrderFreeTypeVo> ihHospitalOrderFreeTypeVoList = new ArrayList<>();
        IhHospitalOrderFreeTypeVo ihHospitalOrderFreeTypeVo = new IhHospitalOrderFreeTypeVo();
        List<GetOrdItemsResItems> getOrdItemsResItemsList= new ArrayList<>();
        for (FeeItem feeItem : feeItemList) {
            GetOrdItemsResItems getOrdItemsResItems = new GetOrdItemsResItems();
            getOrdItemsResItems.setItmMastName(feeItem.getItemName());
            getOrdItemsResItems.setPrice(feeItem.getUnitPrice());
            getOrdItemsResItems.setAmount(feeItem.getCost());
            getOrdItemsResItems.setQty(feeItem.getQty());
            getOrdItemsResItems.setSpec(feeItem.getSpecs());
            getOrdItemsResItems.setUomDesc(feeItem.getUnit());
            getOrdItemsResItems.setRate(feeItem.getRate());
            getOrdItemsResItemsList.add(getOrdItemsResItems);
        }
        // 不设置费用类型，所有费用明细放在同一组返回
        ihHospitalOrderFreeTypeVo.setGetOrdItemsResItemsList(getOrdItemsResItemsList);
        ihHospitalOrderFreeTypeVoList.add(ihHospitalOrderFreeTypeVo);
        getIhHospitalOrderItemsResVo.setIhHospitalOrderFreeTypeVoList(ihHospitalOrderFreeTypeVoList);

        return getIhHospitalOrderItemsResVo;
    }

    /**
     * Creates the unpaid deposit order that InHospDepositPay later pays. A fresh admission lookup
     * supplies the patient name, admission date, department and balance figures, so a failed
     * lookup throws InHospitalException before anything is stored.
     */
    @Override
    public InHospDepositCreateOrderResVO inHospDepositCreateOrder(InHospDepositCreateOrderReqVO inHospDepositCreateOrderReqVO) throws InHospitalException {
        GetInpAdmissionReqVO getInpAdmissionReqVO = new GetInpAdmissionReqVO();
        getInpAdmissionReqVO.setCardNo(inHospDepositCreateOrderReqVO.getInHospNo());
        // This also inserts an inpatient check record through getInpAdmissionItems, with the
        // inpatient number as its only field filled in from here.
        GetInpAdmissionResItems inpAdmissionItems = getInpAdmissionItems(getInpAdmissionReqVO);
        // getInpAdmissionItems throws rather than returning null when nothing is found, so this
        // branch is reached only if the response body itself is null.
        if (Objects.isNull(inpAdmissionItems)){
            log.error("InHospitalServiceImpl.inHospDepositCreateOrder->未查询到住院信息");
            throw new InHospitalException("未查询到用户住院信息");
        }
        // 将 getInpAdmissionResItems 和 请求实体 封装 入库
        InpatientDepositDetailEntity inpatientDepositDetailEntity = buildInpatientDepositDetailEntity(inpAdmissionItems, inHospDepositCreateOrderReqVO);
        // 业务订单入库
        try {
            // The entity is fully built before this try, so a bad number string fails before the
            // insert and bypasses the wrapping below. Only a failure inside the insert is turned
            // into InHospitalException.
            inpatientDepositDetailEntityMapper.insertSelective(inpatientDepositDetailEntity);
        }catch (Exception e){
            log.error("业务订单写入数据库异常，创建订单失败 " + e.getMessage());
            throw new InHospitalException("业务订单写入数据库异常，创建订单失败");
        }

        InHospDepositCreateOrderResVO inHospDepositCreateOrderResVO =
                new InHospDepositCreateOrderResVO();
        // The response is filled from the entity just saved, including the snowflake orderSeq the
        // caller needs for the payment step.
        inHospDepositCreateOrderResVO.setInHospNo(inpatientDepositDetailEntity.getAdmissionNo());
        inHospDepositCreateOrderResVO.setCreateTime(DateUtils.dateToFullString(inpatientDepositDetailEntity.getCreateTime()));
        inHospDepositCreateOrderResVO.setOrderSeq(inpatientDepositDetailEntity.getOrderSeq());
        inHospDepositCreateOrderResVO.setPatientName(inpatientDepositDetailEntity.getPatientName());
        inHospDepositCreateOrderResVO.setRechargeMoney(String.valueOf(inpatientDepositDetailEntity.getMoney()));
        return inHospDepositCreateOrderResVO;
    }

    /**
     *  住院订单 点击去支付 or  再次支付
     *  1. 先从redis取已缓存的支付包
     *  2. 查询订单
     *  3. 创建交易订单
     *  4. 对交易订单预下单
     *  5. 返回，小程序调起支付
     * @param inHospDepositPayReqVO 请求参数
     * @return 支付包
     */
    @Override
    public BaseResponse<String> InHospDepositPay(InHospDepositPayReqVO inHospDepositPayReqVO) {
        // 1. 从redis取支付包，key 为订单号加后缀
        log.info("InHospDepositPay->从redis获取数据，key为：{}" , inHospDepositPayReqVO.getOrderSeq());
        // A cached package is returned as is, without reading the order or checking its status
        // again. A repeated payment attempt within the two-hour lifetime therefore reuses the same
        // prepayment.
        String payment = jedisCluster.get(inHospDepositPayReqVO.getOrderSeq() + "_inhosp_pay");
        if (StringUtils.isNotBlank(payment)){
            return BaseResponse.success(payment);
        }
        //查询订单
        InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(inHospDepositPayReqVO.getOrderSeq());
        //判断订单是否存在
        if(Objects.isNull(inpatientDepositDetailEntity)) {
            log.error("InHospitalServiceImpl.InHospDepositPay->未查询到订单信息");
            return BaseResponse.error("未查到订单信息");
        }
        //判断订单是否待支付
        if (!Objects.equals(inpatientDepositDetailEntity.getStatus(), BusinessOrderStatusEnum.NOT_PAY.getValue().byteValue())) {
            return BaseResponse.error("当前订单不是待支付状态");
        }
        //发起创建并预下单
        return payCreateOrder(inHospDepositPayReqVO, inpatientDepositDetailEntity);
    }

    /**
     *  住院充值金额
     */
    @Override
    public List<String> getMoneyList(String hospitalCode) {
        // Returns the moneys field of each configured row for the hospital code, in the order the
        // mapper returns them. A null or empty result gives an empty list, never null.
        List<DepositSetEntity> depositSetEntityList = depositSetEntityMapper.selectByOrganCode(hospitalCode);
        if (null != depositSetEntityList && depositSetEntityList.size() >= 1) {
            return depositSetEntityList.stream().map(DepositSetEntity::getMoneys).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * Rebuilds the creation response for an existing order number, with the same fields as
     * inHospDepositCreateOrder. It returns null instead of throwing when the order does not exist.
     */
    @Override
    public InHospDepositCreateOrderResVO getInHospDepositCreateOrderRes(String orderSeq) {
        InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(orderSeq);
        if (Objects.isNull(inpatientDepositDetailEntity)) {
            log.error("InHospitalServiceImpl.getInHospDepositCreateOrderRes->未查询到订单信息");
            return null;
        }
        InHospDepositCreateOrderResVO depositCreateOrderResVO = new InHospDepositCreateOrderResVO();
        depositCreateOrderResVO.setRechargeMoney(String.valueOf(inpatientDepositDetailEntity.getMoney()));
        depositCreateOrderResVO.setPatientName(inpatientDepositDetailEntity.getPatientName());
        depositCreateOrderResVO.setOrderSeq(orderSeq);
        depositCreateOrderResVO.setCreateTime(DateUtils.dateToFullString(inpatientDepositDetailEntity.getCreateTime()));
        depositCreateOrderResVO.setInHospNo(inpatientDepositDetailEntity.getAdmissionNo());
        return depositCreateOrderResVO;
    }

    @Override
    public List<InHospitalNumByIdCardVo> getInHospRecordList(String cardId) {
        // The card id is first resolved to card details, and the credential number from those
        // details is the key for the record lookup.
        CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardDetail(cardId);
        if (Objects.isNull(cardDetailsInfoRespVO)) {
            log.error("InHospitalServiceImpl.getInHospRecordList->未查询到就诊卡信息");
            return null;
        }
        InHospitalNumByIdCardReq getInHospitalNumByIdCardReq = new InHospitalNumByIdCardReq();
        getInHospitalNumByIdCardReq.setIdenno(cardDetailsInfoRespVO.getCredNo());
        FrontRequest<InHospitalNumByIdCardReq> frontRequest = new FrontRequest<>();
        frontRequest.setBody(getInHospitalNumByIdCardReq);
        // Each call gets a random UUID as its transaction id and the configured organ code, unlike
        // the admission lookup above, which sets neither.
        frontRequest.setTransactionId(UUID.randomUUID().toString());
        frontRequest.setOrganCode(propertiesConstant.getOrganCode());
        log.info("InHospitalServiceImpl.getInHospRecordList->查询住院记录入参：{}", frontRequest);
        FrontResponse<List<InHospitalNumByIdCardVo>> inHospitalRecords = netReportClient.getInHospitalNumByIdCard(frontRequest);
        log.info("InHospitalServiceImpl.getInHospRecordList->查询住院记录返回结果：{}", inHospitalRecords);
        // Only code "1" yields the body. Any other code gives null, as does a missing card above,
        // so callers must handle a null list.
        if (inHospitalRecords.getCode().equals("1")) {
            return inHospitalRecords.getBody();
        }
        return null;
    }

    @Override
    public List<FeeDetail> getInHospitalFeeList(GetOrdItemsReq req) {
        FrontRequest<GetOrdItemsReq> frontRequest = new FrontRequest<>();
        // Widens plain dates to full-day bounds. A start of yyyy-MM-dd becomes yyyy-MM-dd 00:00:00
        // and an end becomes yyyy-MM-dd 23:59:59. The caller's request object is changed in place
        // and keeps the suffixes afterwards.
        req.setStartDate(req.getStartDate() + " 00:00:00");
        req.setEndDate(req.getEndDate() + " 23:59:59");
        frontRequest.setBody(req);
        frontRequest.setTransactionId(UUID.randomUUID().toString());
        frontRequest.setOrganCode(propertiesConstant.getOrganCode());
        log.info("InHospitalServiceImpl.getHospitalOrderItems->查询住院费用明细入参：{}", frontRequest);
        FrontResponse<List<FeeDetail>> frontResponse = inHospitalClient.patientsCostInfor(frontRequest);
        log.info("InHospitalServiceImpl.getHospitalOrderItems->查询住院订单明细返回结果：{}", frontResponse);
        if (frontResponse.getCode().equals("1")) {
            return frontResponse.getBody();
        }
        return null;
    }

    /**
     * Builds a request for a single day's bill by using freeDate as both start and end date. The
     * channel name is the ChannelEnum display text for the channel code, and the transaction id is
     * a new snowflake id.
     */
    private FrontRequest<GetOrdItemsReq> buildGetInHospitalOrderItemDetailReq(GetIhHospitalOrderItemsReqVo getHospitalOrderItemsReqVo) {
        FrontRequest<GetOrdItemsReq> gatewayRequest = new FrontRequest<>();
        GetOrdItemsReq getOrdItemsReq = new GetOrdItemsReq();
        getOrdItemsReq.setInHospNo(getHospitalOrderItemsReqVo.getInHospNo());
        getOrdItemsReq.setStartDate(getHospitalOrderItemsReqVo.getFreeDate());
        getOrdItemsReq.setEndDate(getHospitalOrderItemsReqVo.getFreeDate());
        gatewayRequest.setBody(getOrdItemsReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(getHospitalOrderItemsReqVo.getChannelCode()));
        gatewayRequest.setChannel(getHospitalOrderItemsReqVo.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }


    /**
     * Maps the admission lookup and the create request into an unpaid deposit row. rechargeMoney,
     * totalConsum, totalDepost and depostBalance are parsed with new BigDecimal, so each must be a
     * numeric string or the constructor throws. inDate is parsed by the Hutool DateUtil.parseDate
     * helper.
     */
    private InpatientDepositDetailEntity buildInpatientDepositDetailEntity(GetInpAdmissionResItems getInpAdmissionResItems, InHospDepositCreateOrderReqVO inHospDepositCreateOrderReqVO) {
        InpatientDepositDetailEntity depositDetailEntity = new InpatientDepositDetailEntity();
        depositDetailEntity.setOrganCode(propertiesConstant.getOrganCode());
        depositDetailEntity.setOrganName(inHospDepositCreateOrderReqVO.getHospitalName());
        depositDetailEntity.setAdmissionNo(inHospDepositCreateOrderReqVO.getInHospNo());
        depositDetailEntity.setInpatientDate(DateUtil.parseDate(getInpAdmissionResItems.getInDate()));
        // The snowflake id becomes the order number used in the Redis key, as the trade businessId
        // and as the prepay requestNo.
        depositDetailEntity.setOrderSeq(String.valueOf(snowflakeIdWorker.nextId()));
        // 患者ID、院内患者ID、卡ID、卡号均使用住院号
        depositDetailEntity.setPatientId(getInpAdmissionResItems.getInHospNo());
        depositDetailEntity.setPatientOrganId(getInpAdmissionResItems.getInHospNo());
        depositDetailEntity.setPatientName(getInpAdmissionResItems.getPatientName());
        depositDetailEntity.setCardId(getInpAdmissionResItems.getInHospNo());
        depositDetailEntity.setUserId(inHospDepositCreateOrderReqVO.getUserId());
        depositDetailEntity.setCardNo(getInpAdmissionResItems.getInHospNo());
        // Status 0 is the unpaid state that InHospDepositPay requires, since it accepts only
        // BusinessOrderStatusEnum.NOT_PAY.
        depositDetailEntity.setStatus(new Byte("0"));
        depositDetailEntity.setMoney(new BigDecimal(inHospDepositCreateOrderReqVO.getRechargeMoney()));
        depositDetailEntity.setChannel(inHospDepositCreateOrderReqVO.getChannelCode());
        depositDetailEntity.setCreateTime(new Date());
        depositDetailEntity.setUpdateTime(new Date());
        depositDetailEntity.setInHospitalProduceMoney(new BigDecimal(getInpAdmissionResItems.getTotalConsum()));
        depositDetailEntity.setPreMoneyTotalMoney(new BigDecimal(getInpAdmissionResItems.getTotalDepost()));
        depositDetailEntity.setPreMoneyBalance(new BigDecimal(getInpAdmissionResItems.getDepostBalance()));
        depositDetailEntity.setRemark("创建订单成功，未支付");
        depositDetailEntity.setDeptName(getInpAdmissionResItems.getDeptName());
        return depositDetailEntity;
    }

    /**
     * Builds a pay order linked to the deposit row through the deposit row's id, so the deposit
     * entity must already carry its database id. The amount is copied from the deposit, and the
     * merchant number comes from configuration.
     */
    private InpatientPayorderEntity buildInpatientPayorderEntity(InpatientDepositDetailEntity inpatientDepositDetailEntity) {
        InpatientPayorderEntity inpatientPayorderEntity = new InpatientPayorderEntity();
        inpatientPayorderEntity.setInpatientDepositId(inpatientDepositDetailEntity.getId());
        // 1 预交金充值
        inpatientPayorderEntity.setOrderType(new Byte("1"));
        inpatientPayorderEntity.setDealMoney(inpatientDepositDetailEntity.getMoney());
        inpatientPayorderEntity.setBizSysSeq(ServiceCodeEnum.DEPOSITPAY.getValue());
        // 0 待支付
        inpatientPayorderEntity.setPayStatus(new Byte("0"));
        // 从 config 里拿商户号
        inpatientPayorderEntity.setMerchantSeq(propertiesConstant.getMchCode());
        inpatientPayorderEntity.setUserId(inpatientDepositDetailEntity.getUserId());
        inpatientPayorderEntity.setCreateTime(new Date());
        inpatientPayorderEntity.setUpdateTime(new Date());
        inpatientPayorderEntity.setRemark("创建pay订单，等待支付");
        return inpatientPayorderEntity;
    }

    /**
     * Pays one unpaid deposit in a fixed order: create the trade order, store its trade number on
     * the entity, build and send the prepay request that needs that trade number, then cache the
     * package and save the entity. Every failure returns an error response before the cache or the
     * database is touched.
     */
    private BaseResponse<String> payCreateOrder(InHospDepositPayReqVO inHospDepositPayReqVO, InpatientDepositDetailEntity inpatientDepositDetailEntity) {
        // The organ code for both payment calls comes from the deposit's department name, not from
        // configuration. A name containing "洛龙" gives "LLYQ", and any other name gives "YBB".
        String organCode = inpatientDepositDetailEntity.getDeptName().contains("洛龙") ? "LLYQ" : "YBB";
        //构建创建交易订单入参对象，封装数据，请求微服务
        FrontRequest<CreateOrderRequest> request = buildCreateOrderRequest(inpatientDepositDetailEntity);
        request.setOrganCode(organCode);
        log.info("预约挂号支付创建订单入参->{}",JSON.toJSONString(request));
        //远程调用平台，创建交易订单
        FrontResponse<CreateOrderResponse> createOrderFrontResponse = paymentClient.createOrder(request);
        if (Objects.isNull(createOrderFrontResponse) || !"1".equals(createOrderFrontResponse.getCode())){
            log.error("【预约挂号支付】创建交易订单失败{}", JSON.toJSONString(createOrderFrontResponse));
            return BaseResponse.error("调用源启支付平台，创建收款订单失败");
        }
        //获取创建交易单访问结果
        CreateOrderResponse createOrderResponse = createOrderFrontResponse.getBody();
        if (Objects.isNull(createOrderResponse)) {
            log.error("【预约挂号支付】创建交易订单失败,返回实体为空");
            return BaseResponse.error("调用源启支付平台，创建收款订单失败");
        }
        // Kept only on the in-memory entity for now. It is persisted by
        // updateByPrimaryKeySelective at the end, which runs only if prepayment succeeds.
        inpatientDepositDetailEntity.setTradeNo(createOrderResponse.getTradeNo());
        //构建预支付入参对象，封装数据，请求微服务
        FrontRequest<PrepayRequest> prepayRequest = buildPrepayRequest(inHospDepositPayReqVO, inpatientDepositDetailEntity);
        prepayRequest.setOrganCode(organCode);
        log.info("预约挂号支付预支付入参->{}",JSON.toJSONString(prepayRequest));
        //远程调用平台，预支付
        FrontResponse<PrepayResponse> prepayFrontResponse = paymentClient.prepay(prepayRequest);
        if (Objects.isNull(prepayFrontResponse) || !"1".equals(prepayFrontResponse.getCode())){
            log.error("【预约挂号支付】预支付下单失败{}", JSON.toJSONString(prepayFrontResponse));
            return BaseResponse.error("调用源启支付平台，预下单失败");
        }
        //获取预支付访问结果
        PrepayResponse prepayResponse = prepayFrontResponse.getBody();
        if (Objects.isNull(prepayResponse)) {
            log.error("【预约挂号支付】预支付下单失败,返回实体为空");
            return BaseResponse.error("调用源启支付平台，预支付下单失败");
        }
        // 将 payMsg 中的 package 字段另存为 packageValue，再传给前端
        String payMsg = prepayResponse.getPayMsg();
        // payMsg must be a JSON object string. The value under "package" is duplicated as
        // "packageValue", and both keys stay in the JSON string returned and cached.
        JSONObject jsonObject = JSONObject.parseObject(payMsg);
        jsonObject.put("packageValue", jsonObject.get("package"));
        // 将 预支付 结果缓存到 redis，两小时过期
        jedisCluster.set(inpatientDepositDetailEntity.getOrderSeq() + "_inhosp_pay", jsonObject.toJSONString());
        jedisCluster.expire(inpatientDepositDetailEntity.getOrderSeq() + "_inhosp_pay", 7200);
        // 保存交易单号
        inpatientDepositDetailEntityMapper.updateByPrimaryKeySelective(inpatientDepositDetailEntity);
        return BaseResponse.success(jsonObject.toJSONString());

    }

    //封装创建交易订单参数对象
    private FrontRequest<CreateOrderRequest> buildCreateOrderRequest(InpatientDepositDetailEntity inpatientDepositDetailEntity) {
        //创建request对象
        FrontRequest<CreateOrderRequest> request = new FrontRequest<>();
        //创建全局流水号
        request.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        //封装商品数据
        CreateOrderRequest createOrderRequest = CreateOrderRequest.builder()
                .businessId(inpatientDepositDetailEntity.getOrderSeq())
                .goodsCode("inhos_payment")
                .identityId(inpatientDepositDetailEntity.getPatientOrganId())
                .isAgency("false")
                .macNumber("互医微信小程序")
                .name(inpatientDepositDetailEntity.getPatientName())
                .operator("zwby")
                .orderBody("互联网医院小程序住院预交金")
                .payAmount(inpatientDepositDetailEntity.getMoney())
                .totalAmount(inpatientDepositDetailEntity.getMoney())
                .build();
        //封装goodsList数据
        List<CreateOrderRequest.GoodsList> goodsList = new ArrayList<>();
        // The trade carries a single goods line for the whole deposit: quantity 1 with price and
        // amount both equal to the deposit money. Total and pay amount on the order are that same
        // money.
        CreateOrderRequest.GoodsList goodsListObj = CreateOrderRequest.GoodsList.builder()
                .goodsAmount(inpatientDepositDetailEntity.getMoney())
                .goodsName("住院预交金")
                .goodsPrice(inpatientDepositDetailEntity.getMoney())
                .goodsQuantity(new BigDecimal("1.0"))
                .goodsSpec("1")
                .build();
        goodsList.add(goodsListObj);
        createOrderRequest.setGoodsList(goodsList);
        //封装request对象，设置body数据
        request.setBody(createOrderRequest);
        return request;
    }

    //封装预支付入参对象
    private FrontRequest<PrepayRequest> buildPrepayRequest(InHospDepositPayReqVO inHospDepositPayReqVO, InpatientDepositDetailEntity inpatientDepositDetailEntity) {
        //创建request对象
        FrontRequest<PrepayRequest> request = new FrontRequest<>();
        //创建全局流水号
        request.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        //封装body
        PrepayRequest prepayRequest = PrepayRequest.builder()
                .requestNo(inpatientDepositDetailEntity.getOrderSeq())
                .tradeNo(inpatientDepositDetailEntity.getTradeNo())
                .payType("WeChatAppletPay")
                .payAmount(inpatientDepositDetailEntity.getMoney().toString())
                .macNumber("互医微信小程序")
                .notifyUrl(propertiesConstant.getInHospitalPayNotifyUrl())
                .build();
        //封装预支付的附加参数，并且转换为json格式字符串
        AttachParams attachParams = AttachParams.builder()
                .callbackUrl(propertiesConstant.getInHospitalPayNotifyUrl())
                .build();
        // The callback URL in the attach parameters and the notify URL are the same configured
        // property, so both notifications go to one endpoint.
        prepayRequest.setAttachParams(JSON.toJSONString(attachParams));
        //封装预支付的业务参数，并且转换为json格式字符串
        JSONObject jsonObject = new JSONObject();
        // The payer's openid comes from the pay request, not from the stored order, so whoever
        // calls the pay step supplies it.
        jsonObject.put("openid", inHospDepositPayReqVO.getOpenId());
        // 商品描述
        jsonObject.put("goods_desc", "住院预交金");
        prepayRequest.setBizContent(jsonObject.toJSONString());
        request.setBody(prepayRequest);
        return request;
    }

    /**
     * Card details are always requested with channel code "app", whatever channel the caller used.
     * The result may be null, which getInHospRecordList checks.
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId) {
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("app");
        return getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
    }
}
