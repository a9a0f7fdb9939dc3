/*
 * Sends patient notifications for appointments, outpatient payments, inspection results,
 * medical-record copy orders, follow-up reminders and hospital admissions. It uses three routes: a
 * JSON POST to a configured medical-order URL, app pushes built per mobile platform, and
 * mini-program subscription messages. Appointment events go through channelMsgPush, which runs
 * only the builder that matches the record's channel code; the other entry points build a
 * subscription message directly. Builders find the recipient (a user-centre openid, a device
 * token, or the openId stored on the order row) and usually a client code from push configuration.
 * When either is missing they return null, and the caller logs PUSH_FAIL and skips the send. Each
 * template body is an insertion-ordered map from a display label to a one-entry map {"value":
 * ...}.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.common.pojo.login.UcWxAuthReqVo;
import com.tormeria.common.pojo.login.UcWxAuthRespVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceReqVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceRespVo;
import com.tormeria.common.pojo.vo.card.CardDetailReqVo;
import com.tormeria.common.pojo.vo.card.CardDetailRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.push.enums.MedicalPushOrderStatusEnum;
import com.tormeria.push.pojo.miniapp.AlibabaMedicalPushReqVO;
import com.tormeria.push.pojo.miniapp.RegistrationPushReqVo;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.MedicalAppointmentStatusEnum;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.MedicalAppointmentInfoMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.HospitalAppointmentEntity;
import com.tormeria.wisdommedical.model.InpatientCheckRecordEntity;
import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.pojo.vo.PushConfigurationDetailVO;
import com.tormeria.wisdommedical.pojo.vo.PushSubscribeMessageReqVO;
import com.tormeria.wisdommedical.pojo.vo.UmPushMsgAndroidReqVO;
import com.tormeria.wisdommedical.pojo.vo.UmPushMsgIOSReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.AfterConsultationVo;
import com.tormeria.wisdommedical.service.InpatientCheckRecordEntityService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetUserInfoUtil;
import com.tormeria.wisdommedical.util.PushInfoManagerUtils;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

/**
 * @Description 推送服务实现类
 */
@Service
public class PushServiceImpl implements PushService {

    private static final Logger log = LoggerFactory.getLogger(PushServiceImpl.class);
    /**
     * Makes every outbound push call except the medical-order POST (Android, iOS and subscription
     * sends). It also supplies the push configuration whose client code most builders need before
     * they return a request.
     */
    @Autowired
    private PushInfoManagerUtils pushInfoManagerUtils;

    /**
     * Supplies the app code passed to every getPushConfig lookup and the URL that the registration
     * success path posts to.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * User-centre lookups used by the builders: openid by user id, user id by visit-card number,
     * and last-login device by user id.
     */
    @Autowired
    private GetUserInfoUtil getUserInfoUtil;

    /**
     * Only read here, under the key "<sysAppointmentId>_authCode". A missing key gives null, and
     * the POST then carries authCode as an explicit JSON null because of WriteMapNullValue.
     */
    @Autowired
    JedisCluster jedisCluster;

    /**
     * Logged by every caller whose builder returned null. REQ_PARAMS and RES_PARAMS are SLF4J
     * templates, each with one {} placeholder.
     */
    private static final String PUSH_FAIL = "======构建模板信息为null，推送失败=====";
    private static final String REQ_PARAMS = "====调用推送服务，请求参数：{}";
    private static final String RES_PARAMS = "====调用推送服务，返回参数：{}";
    /**
     * VALUE is the only key inside every template entry, e.g. label "就诊人" maps to {"value":
     * patientName}. BUSINESS_ID and CONTENT are the two keys of the extra map attached to app
     * pushes.
     */
    private static final String VALUE = "value";
    private static final String BUSINESS_ID = "businessId";
    private static final String CONTENT = "content";

    /**
     * Used only to re-read the appointment row by system appointment id before the success push
     * builds its payload.
     */
    @Autowired
    AppointmentRecordMapper appointmentRecordMapper;

    /**
     * Each of the three medical-record pushes uses this to fetch its order row through an equality
     * match on the orderNumber column.
     */
    @Autowired
    private MedicalAppointmentInfoMapper medicalAppointmentInfoMapper;

    /**
     * 小程序Appcode
     */
    private String  clientCode="WX_HKDEFY";
    /**
     * Used only by the follow-up builder when type is not 1, to collect openids from inpatient
     * check records whose inpatient number equals the request's cardNo.
     */
    @Autowired
    private InpatientCheckRecordEntityService inpatientCheckRecordEntityService;

    /**
     * @Description 预约挂号成功推送
     * @param appointmentRecordEntity
     */
    @Override
    public void appointmentSuccessMsgPush(AppointmentRecordEntity appointmentRecordEntity) {
        // Sends one success notice over two routes in sequence: first the medical-order POST, then
        // the channel-specific push. If the POST throws, the channel push below does not run. The
        // POST response is only logged.
        log.info("===========================进入了推送===================================");
        // The pause comes before the row is re-read, so the read happens at least one second after
        // this call starts. An exception during the sleep, including an interrupt, is only logged
        // and the method carries on.
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            log.error("Thread.sleep(1000) 出错{}",e);
        }
        // Every field of the push body comes from this re-read entity, not from the caller's
        // object, unless the row is not found: then the caller's object is pushed.
        AppointmentRecordEntity currentRecord = appointmentRecordMapper.selectBySysAppointId(appointmentRecordEntity.getSysAppointmentId());
        if (null == currentRecord) {
            currentRecord = appointmentRecordEntity;
        }
        //构建推送对象
        AlibabaMedicalPushReqVO alibabaMedicalPushReqVO = buildAlibabaMedicalPushReqVO(currentRecord);
        //redis获取authCode
        String authCode = jedisCluster.get(appointmentRecordEntity.getSysAppointmentId() + "_authCode");
        //添加authCode
        alibabaMedicalPushReqVO.setAuthCode(authCode);
        // WriteMapNullValue makes fastjson emit null fields as explicit nulls, so keys such as
        // tradeNno, doctorRank and takeNumUrl appear in both the log and the posted body. The body
        // is serialised a second time for the POST, identically.
        log.info("挂号推送入参->{}", JSON.toJSONString(alibabaMedicalPushReqVO, SerializerFeature.WriteMapNullValue));
        String pushResult = HttpUtil.post(propertiesConstant.getSmartMdicalNewsPushUrl(), JSON.toJSONString(alibabaMedicalPushReqVO, SerializerFeature.WriteMapNullValue));
        log.info("推送返回值->{}", pushResult);
        // currentRecord reaches here after buildAlibabaMedicalPushReqVO has rewritten its admDate
        // to "day HH:mm". The app texts therefore read like "D 14:30 14:00-14:30", and the
        // subscription template's 就诊时间 shows "D 14:30". When the row was not found, it is the
        // caller's own object that was rewritten.
        channelMsgPush(currentRecord, this::buildAndroidAppointPushMsgTemplate, this::buildIOSAppointPushMsgTemplate, this::buildAppointmentPushTemplateMsgVO);
    }
    /**
     * @Description 构建蚂蚁医疗推送消息体-挂号消息
     */
    private AlibabaMedicalPushReqVO buildAlibabaMedicalPushReqVO(AppointmentRecordEntity appointmentRecordEntity) {
        // Fills a medical-order body for a registration. Amounts are fixed at "0.00", quantity is
        // 1, type is "1", and the client code and links are constants; the rest is copied from the
        // record. The RegistrationPushReqVo attached as data is created empty and none of its
        // fields are set here. Deptloc reuses the department name. As a side effect, this method
        // overwrites the record's admDate.
        log.info("appointmentRecordEntity->{}", JSON.toJSONString(appointmentRecordEntity));
        RegistrationPushReqVo registrationPushReqVo = new RegistrationPushReqVo();
        AlibabaMedicalPushReqVO<RegistrationPushReqVo> alibabaMedicalPushReqVO = new AlibabaMedicalPushReqVO<>();
        //业务信息
        alibabaMedicalPushReqVO.setData(registrationPushReqVo);
        alibabaMedicalPushReqVO.setType("1");
        alibabaMedicalPushReqVO.setClientCode("ALI_JCSZXYY");
        //流水单号
        alibabaMedicalPushReqVO.setOutBizNo(appointmentRecordEntity.getSysAppointmentId());
        //订单创建日期
        //时间格式化
        String orderCreateTime = DateUtil.format(appointmentRecordEntity.getCreatetime(), "yyyy-MM-dd HH:mm:ss");
        // Hutool DateUtil.format with this pattern uses the JVM default time zone. The result is
        // both logged and stored as orderCreateTime.
        log.info("订单创建时间格式化之后->{}",orderCreateTime);
        //订单创建时间
        alibabaMedicalPushReqVO.setOrderCreateTime(orderCreateTime);
        log.info("推送对象set创建时间之后内容->{}",alibabaMedicalPushReqVO.getOrderCreateTime());
        //订单变更时间
        alibabaMedicalPushReqVO.setOrderModifiedTime(DateUtil.now());
        //订单金额
        alibabaMedicalPushReqVO.setAmount("0.00");
        //实付金额
        alibabaMedicalPushReqVO.setPayAmount("0.00");
        //第三方交易号
        alibabaMedicalPushReqVO.setTradeNno(null);
        /*
        订单包含的产品、服务信息
        */
        //医生信息
        alibabaMedicalPushReqVO.setItemName(appointmentRecordEntity.getDocName());
        //数量
        alibabaMedicalPushReqVO.setQuantity(1);
        //商品skuId
        alibabaMedicalPushReqVO.setSkuId(appointmentRecordEntity.getAppointmentId());
        //单价
        alibabaMedicalPushReqVO.setUnitPrice("0.00");
        //科室名称
        alibabaMedicalPushReqVO.setDepartment(appointmentRecordEntity.getDeptName());
        //科室编号
        alibabaMedicalPushReqVO.setDeptNum(appointmentRecordEntity.getDeptCode());
        //科室位置
        alibabaMedicalPushReqVO.setDeptLoc(appointmentRecordEntity.getDeptName());
        //导航路径
        alibabaMedicalPushReqVO.setNavigation("alipays://platformapi/startapp?appId=YOUR_ALIPAY_APP_ID");
        //接诊医生
        alibabaMedicalPushReqVO.setDoctor(appointmentRecordEntity.getDocName());
        //医生级别
        alibabaMedicalPushReqVO.setDoctorRank(null);
        //医生id
        alibabaMedicalPushReqVO.setDoctorId(appointmentRecordEntity.getDocCode());
        //医生头像
        alibabaMedicalPushReqVO.setDoctorAvatar(null);
        //就诊人
        alibabaMedicalPushReqVO.setPatient(appointmentRecordEntity.getPatientName());
        //计划就诊时间
        String admDay = DateUtil.format(DateUtil.parse(appointmentRecordEntity.getAdmDate(), "yyyy-MM-dd") ,"yyyy-MM-dd");
        //获取时间段-后一个时间
        appointmentRecordEntity.setAdmDate(admDay + " " + (appointmentRecordEntity.getAdmTimeRange().split("-")[1].equals("23:59") ? "23:00" : appointmentRecordEntity.getAdmTimeRange().split("-")[1]));
        // The statement above requires admDate to parse as yyyy-MM-dd and admTimeRange to contain
        // '-'. It keeps the range's end time, replacing 23:59 with 23:00, and writes "day time"
        // back into the record. Example: range 14:00-14:30 gives admDate "D 14:30" and
        // scheduledTime "D 14:30:00"; range 18:00-23:59 gives "D 23:00:00".
        alibabaMedicalPushReqVO.setScheduledTime(appointmentRecordEntity.getAdmDate() + ":00");
        //取号二维码
        alibabaMedicalPushReqVO.setTakeNumUrl(null);
        //取号密码
        alibabaMedicalPushReqVO.setTakeNumPassword(null);
        //叫号Url
        alibabaMedicalPushReqVO.setCallNumUrl(null);

        //ME mepOrderId
        alibabaMedicalPushReqVO.setMedicalOrderId(appointmentRecordEntity.getSysAppointmentId());
        //医院mepOrderId
        alibabaMedicalPushReqVO.setMedicalNum(appointmentRecordEntity.getAppointmentNo());
        //调用ME端小程序页面路径
        alibabaMedicalPushReqVO.setMerchantOrderLinkPage("alipays://platformapi/startapp?appId=YOUR_ALIPAY_APP_ID&page=wisdomTreatment%2Fpages%2Fregister%2FmyRegister%2Findex");
        /*
        转换ME订单状态
        */
        alibabaMedicalPushReqVO.setMerchantOrderStatus(MedicalPushOrderStatusEnum.getDisplay(Convert.toInt(appointmentRecordEntity.getScheduleLevelName())));

        // merchantOrderStatus comes from scheduleLevelName read as an integer through Hutool
        // Convert, then mapped by MedicalPushOrderStatusEnum.getDisplay. This depends on that
        // field holding numeric text rather than a level name.
        log.info("alibabaMedicalPushReqVO->{}", JSON.toJSONString(alibabaMedicalPushReqVO));
        return alibabaMedicalPushReqVO;
    }

    /**
     * @param appointmentRecordEntity
     * @Description 预约挂号取消推送
     */
    @Override
    public void appointmentCancelMsgPush(AppointmentRecordEntity appointmentRecordEntity) {
        // Unlike the success push, this uses the caller's record exactly as given: no delay, no
        // re-read, no authCode and no medical-order POST. Its admDate and admTimeRange are shown
        // unchanged in the messages.
        log.info("===========================进入了推送===================================");
        channelMsgPush(appointmentRecordEntity, this::buildAndroidCancelAppointPushMsgTemplate, this::buildIOSAppointCancelPushMsgTemplate, this::buildCancelPushTemplateMsgVO);
    }

    /**
     * 按挂号渠道（安卓、ios、小程序）构建并推送消息
     */
    private void channelMsgPush(AppointmentRecordEntity appointmentRecordEntity,
                                Function<AppointmentRecordEntity, UmPushMsgAndroidReqVO> androidBuilder,
                                Function<AppointmentRecordEntity, UmPushMsgIOSReqVo> iosBuilder,
                                Function<AppointmentRecordEntity, PushSubscribeMessageReqVO> appletsBuilder) {
        //判断安卓
        if (ChannelEnum.USER_ANDROID.getValue().equals(appointmentRecordEntity.getChannelCode())) {
            // The three channel checks are independent ifs over the same channel code, and each
            // builder runs only inside its own branch. A record whose code matches none of the
            // three values sends nothing. A null from a builder returns from the whole method, so
            // no later branch runs.
            log.info("===========================app推送  android===================================");
            UmPushMsgAndroidReqVO umPushMsgAndroidReqVO = androidBuilder.apply(appointmentRecordEntity);
            // The Android builder returns null when the user has no last-login device token or the
            // youmengPush/Android configuration has no client code.
            if (null == umPushMsgAndroidReqVO){
                log.info(PUSH_FAIL);
                return;
            }
            log.info(REQ_PARAMS, JSON.toJSONString(umPushMsgAndroidReqVO));
            // The response is only logged. A failed push is not retried and is not reported to the
            // caller, whose method returns void.
            BaseResponse<String> response = pushInfoManagerUtils.pushAndroidMessage(umPushMsgAndroidReqVO);
            log.info(RES_PARAMS, response.toString());
        }
        //判断ios
        if (ChannelEnum.USER_IOS.getValue().equals(appointmentRecordEntity.getChannelCode())) {
            log.info("===========================app推送  IOS===================================");
            // 组装ios推送的参数
            UmPushMsgIOSReqVo umPushMsgIOSReqVo = iosBuilder.apply(appointmentRecordEntity);
            // The iOS builder returns null under the same conditions as the Android one, using the
            // youmengPush/IOS configuration.
            if (null == umPushMsgIOSReqVo){
                log.info(PUSH_FAIL);
                return;
            }
            log.info(REQ_PARAMS, JSON.toJSONString(umPushMsgIOSReqVo));
            BaseResponse<String> response = pushInfoManagerUtils.pushIOSMessage(umPushMsgIOSReqVo);
            log.info(RES_PARAMS, response.toString());
        }
        //判断小程序
        if (ChannelEnum.USER_APPLETS.getValue().equals(appointmentRecordEntity.getChannelCode())) {
            log.info("===========================推送  小程序===================================");
            PushSubscribeMessageReqVO pushSubscribeMessageReqVO = appletsBuilder.apply(appointmentRecordEntity);
            //拿到推送内容
            if (null == pushSubscribeMessageReqVO) {
                log.info(PUSH_FAIL);
                return;
            }
            log.info(REQ_PARAMS, JSON.toJSONString(pushSubscribeMessageReqVO));
            BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
            log.info(RES_PARAMS, response.toString());
        }
    }



    /**
     * @desc 门诊缴费成功推送
     * @param opBusinessOrderEntity 门诊缴费成功实体
     */
    @Override
    public void outPatientSuccessMsgPush(OpBusinessOrderEntity opBusinessOrderEntity,String payTime) {
        // Always takes the subscription-message route, with no channel-code check. payTime is
        // passed through unchanged and becomes the 缴费日期 value shown to the user.
        log.info("===========================进入了门诊缴费推送===================================");
        log.info("===========================推送  小程序===================================");
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = buildOutPatientPushTemplateMsgVO(opBusinessOrderEntity,payTime);
        //拿到推送内容

        if(null == pushSubscribeMessageReqVO){
            log.info(PUSH_FAIL);
            return ;
        }
        log.info(REQ_PARAMS,  JSON.toJSONString(pushSubscribeMessageReqVO));
        BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
        log.info(RES_PARAMS,response.toString());

    }



    /**
     * Subscription-message route only, with no channel check. Department and doctor labels are
     * fixed to the laboratory values by the template builder, so only the patient name and date
     * come from the record.
     */
    @Override
    public void inspectionNoticeMsgPush(AppointmentRecordEntity appointmentRecordEntity) {
        log.info("===========================推送  小程序===================================");
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = buildInspectionNoticeMsgPushVO(appointmentRecordEntity);
        //拿到推送内容
        if(null == pushSubscribeMessageReqVO){
            log.info(PUSH_FAIL);
            return ;
        }
        log.info(REQ_PARAMS,  JSON.toJSONString(pushSubscribeMessageReqVO));
        BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
        log.info(RES_PARAMS,response.toString());

    }

    /**
     * Medical-record copy payment notice. MyBatis-Plus selectOne expects at most one row per
     * orderNumber. Only orders whose channel code is the applet value get a push; other channels
     * end silently. The openid is taken from the order row and the client code from the clientCode
     * field, not from the user centre or push configuration.
     */
    @Override
    public void medicalRecordPaymentPush(String orderNumber) {
        log.info("===========================进入了推送===================================");
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("orderNumber", orderNumber);
        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);
        //如果查询不到或者状态异常
        if (null == medicalAppointmentInfoEntity) {
            log.error("推送失败暂未查询到当前订单有效信息");
            return;
        }
        //判断小程序
        if (ChannelEnum.USER_APPLETS.getValue().equals(medicalAppointmentInfoEntity.getChannelCode())) {
            log.info("===========================小程序推送===================================");
            //准备推送实体
            PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
            //拿到推送内容
            Map<String,Map<String,Object>> data =  getMedicalRecordPaymentData(medicalAppointmentInfoEntity);
            pushSubscribeMessageReqVO.setData(data);
            //拿到对应openid
            pushSubscribeMessageReqVO.setOpenId(medicalAppointmentInfoEntity.getOpenId());
            // The order number goes into the page query, so tapping the message opens that order's
            // detail page in the mini-program.
            pushSubscribeMessageReqVO.setPage("/medicalduplication/pages/MedicalduplicationDetail?orderNumber="+medicalAppointmentInfoEntity.getOrderNumber());
            pushSubscribeMessageReqVO.setTemplateCode("medical_record_payment");
            /*
            组合信息
            */
            pushSubscribeMessageReqVO.setClientCode(clientCode);
            log.info(REQ_PARAMS,  JSON.toJSONString(pushSubscribeMessageReqVO));
            BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
            log.info(RES_PARAMS,response.toString());
        }
    }

    /**
     * Sends a review-result notice for a medical-record copy order. It reports approval or
     * rejection depending on the order's method and status (see getMedicalRecordFailedData). The
     * row is logged with nulls kept before the null check, so a missing order logs "null" first.
     */
    @Override
    public void medicalRecordFailedPush(String orderNumber) {
        log.info("===========================进入了推送===================================");
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("orderNumber", orderNumber);
        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);
        log.info("推送查询当前订单为->{}", JSON.toJSONString(medicalAppointmentInfoEntity,SerializerFeature.WriteMapNullValue));
        //如果查询不到或者状态异常
        if (null == medicalAppointmentInfoEntity) {
            log.error("推送失败暂未查询到当前订单有效信息");
            return;
        }
        //判断小程序
        if (ChannelEnum.USER_APPLETS.getValue().equals(medicalAppointmentInfoEntity.getChannelCode())) {
            log.info("===========================小程序推送===================================");
            // 组装小程序推送的参数
            PushSubscribeMessageReqVO pushSubscribeMessageReqVO = buildMedicalRecordPushMsgVO(medicalAppointmentInfoEntity);
            //拿到推送内容
            if (null == pushSubscribeMessageReqVO) {
                log.info(PUSH_FAIL);
                return;
            }
            log.info(REQ_PARAMS, JSON.toJSONString(pushSubscribeMessageReqVO));
            BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
            log.info(RES_PARAMS, response.toString());
        }
    }

    /**
     * Same lookup, channel filter and recipient source as the payment notice. It uses the delivery
     * template, which carries addressee, phone and express number, and points to the same detail
     * page.
     */
    @Override
    public void medicalRecordDeliveryPush(String orderNumber) {
        log.info("===========================进入了推送===================================");
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("orderNumber", orderNumber);
        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);
        //如果查询不到或者状态异常
        if (null == medicalAppointmentInfoEntity) {
            log.error("推送失败暂未查询到当前订单有效信息");
            return;
        }
        //判断小程序
        if (ChannelEnum.USER_APPLETS.getValue().equals(medicalAppointmentInfoEntity.getChannelCode())) {
            log.info("===========================小程序推送===================================");
            //准备推送实体
            PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
            //拿到推送内容
            Map<String,Map<String,Object>> data =  getMedicalRecordDeliveryData(medicalAppointmentInfoEntity);
            pushSubscribeMessageReqVO.setData(data);
            //拿到对应openid
            pushSubscribeMessageReqVO.setOpenId(medicalAppointmentInfoEntity.getOpenId());
            pushSubscribeMessageReqVO.setPage("/medicalduplication/pages/MedicalduplicationDetail?orderNumber="+medicalAppointmentInfoEntity.getOrderNumber());
            pushSubscribeMessageReqVO.setTemplateCode("medical_record_delivery");
            /*
            组合信息
            */
            pushSubscribeMessageReqVO.setClientCode(clientCode);
            log.info(REQ_PARAMS,  JSON.toJSONString(pushSubscribeMessageReqVO));
            BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
            log.info(RES_PARAMS,response.toString());
        }
    }

    /**
     * Only applet delivery, with no channel check. The builder may put a comma-joined list in
     * openId; the same request object is sent once per id, with openId overwritten before each
     * send. Example: "a,b," splits to [a, b] because String.split drops trailing empty strings. An
     * empty or null openId sends nothing.
     */
    @Override
    public void pushAfterConsultation(AfterConsultationVo afterConsultationVo) {
        log.info("===========================小程序推送===================================");
        // 组装小程序推送的参数
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = buildPushAfterConsultationVO(afterConsultationVo);
        //拿到推送内容
        if (null == pushSubscribeMessageReqVO) {
            log.info(PUSH_FAIL);
            return;
        }
        log.info(REQ_PARAMS, JSON.toJSONString(pushSubscribeMessageReqVO));
        if (StringUtils.isNotEmpty(pushSubscribeMessageReqVO.getOpenId())) {
            String openIds =  pushSubscribeMessageReqVO.getOpenId();
            List<String> openIdList = Arrays.asList(openIds.split(","));
            for (String openId : openIdList) {
                pushSubscribeMessageReqVO.setOpenId(openId);
                BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
                log.info(RES_PARAMS, response.toString());
            }
        }
    }

    @Override
    public void hospitalAppointmentSuccess(HospitalAppointmentEntity hospitalAppointmentEntity) {
        // Admission success notice. It is sent only when the entity's channel code is the applet
        // value; other channels produce no message and no log of a skip.
        log.info("===========================进入了住院预约成功推送===================================");
        //判断小程序
        if (ChannelEnum.USER_APPLETS.getValue().equals(hospitalAppointmentEntity.getChannelCode())) {
            log.info("===========================推送  小程序===================================");
            PushSubscribeMessageReqVO pushSubscribeMessageReqVO = buildSuccessHospitalAppointmentPushTemplateMsgVO(hospitalAppointmentEntity);
            //拿到推送内容
            if (null == pushSubscribeMessageReqVO) {
                log.info(PUSH_FAIL);
                return;
            }
            log.info(REQ_PARAMS, JSON.toJSONString(pushSubscribeMessageReqVO));
            BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
            log.info(RES_PARAMS, response.toString());
        }
    }

    @Override
    public void hospitalAppointmentFailure(HospitalAppointmentEntity hospitalAppointmentEntity) {
        // Admission failure notice, with the same channel rule as the success path. Only the
        // builder and template differ.
        log.info("===========================进入了住院预约失败推送===================================");
        //判断小程序
        if (ChannelEnum.USER_APPLETS.getValue().equals(hospitalAppointmentEntity.getChannelCode())) {
            log.info("===========================推送  小程序===================================");
            PushSubscribeMessageReqVO pushSubscribeMessageReqVO = buildFailureHospitalAppointmentPushTemplateMsgVO(hospitalAppointmentEntity);
            //拿到推送内容
            if (null == pushSubscribeMessageReqVO) {
                log.info(PUSH_FAIL);
                return;
            }
            log.info(REQ_PARAMS, JSON.toJSONString(pushSubscribeMessageReqVO));
            BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
            log.info(RES_PARAMS, response.toString());
        }
    }

    @Override
    public void hospitalAppointmentCancel(HospitalAppointmentEntity hospitalAppointmentEntity) {
        // Admission cancel notice, with the same channel rule as the success path. Only the
        // builder and template differ.
        log.info("===========================进入住院预约取消推送===================================");
        //判断小程序
        if (ChannelEnum.USER_APPLETS.getValue().equals(hospitalAppointmentEntity.getChannelCode())) {
            log.info("===========================推送  小程序===================================");
            PushSubscribeMessageReqVO pushSubscribeMessageReqVO = buildCancelHospitalAppointmentPushTemplateMsgVO(hospitalAppointmentEntity);
            //拿到推送内容
            if (null == pushSubscribeMessageReqVO) {
                log.info(PUSH_FAIL);
                return;
            }
            log.info(REQ_PARAMS, JSON.toJSONString(pushSubscribeMessageReqVO));
            BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
            log.info(RES_PARAMS, response.toString());
        }
    }

    /**
     * 构建住院预约成功的推送消息
     *
     * @param hospitalAppointmentEntity
     * @return
     */
    private PushSubscribeMessageReqVO buildSuccessHospitalAppointmentPushTemplateMsgVO(HospitalAppointmentEntity hospitalAppointmentEntity) {
        // Returns null, with an error log, when the user has no openid or the weChatApplets
        // configuration lacks a client code. No page is set, so the message carries no landing
        // page. The template data is built before these checks and is discarded on a null return.
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
        //构建模板
        Map<String, Map<String, Object>> data = getSuccessHospitalAppointmentPushTemplateData(hospitalAppointmentEntity);
        //获取openId
        String wxOpenid = getWxOpenid(hospitalAppointmentEntity.getUserId());
        if (StringUtils.isEmpty(wxOpenid)) {
            log.error("======从用户中心获取openid失败======");
            return null;
        }
        //获取appcode模板
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "weChatApplets", "patient", "weChatApplets");
        if (null == pushConfig || StringUtils.isEmpty(pushConfig.getClientCode())) {
            log.error("======获取推送配置失败======");
            return null;
        }
        pushSubscribeMessageReqVO.setOpenId(wxOpenid);
        pushSubscribeMessageReqVO.setTemplateCode("notice_success_admission");
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setClientCode(pushConfig.getClientCode());
        return pushSubscribeMessageReqVO;
    }


    /**
     * 获取住院预约成功推送的模板数据
     *
     * @param hospitalAppointmentEntity
     * @return 模板数据
     */
    private Map<String, Map<String, Object>> getSuccessHospitalAppointmentPushTemplateData(HospitalAppointmentEntity hospitalAppointmentEntity
    ) {
        // Every label here ends with a space, e.g. "姓名 ", and is sent exactly so. LinkedHashMap
        // keeps the four entries in insertion order. The reminder text is fixed.
        Map<String, Map<String, Object>> pushTemplateDataMap = new LinkedHashMap<>();
        //姓名
        Map<String, Object> patientName = new HashMap<>();
        patientName.put(VALUE, hospitalAppointmentEntity.getPatientName());
        pushTemplateDataMap.put("姓名 ", patientName);
        //入院时间
        Map<String, Object> inHospitalTime = new HashMap<>();
        inHospitalTime.put(VALUE, hospitalAppointmentEntity.getInHospitalTime());
        pushTemplateDataMap.put("入院时间 ", inHospitalTime);
        //科室
        Map<String, Object> dept = new HashMap<>();
        dept.put(VALUE, hospitalAppointmentEntity.getDeptName());
        pushTemplateDataMap.put("科室 ", dept);
        //备注
        Map<String, Object> remark = new HashMap<>();
        remark.put(VALUE, "住院中心会以电话形式告知您相关入院事项！");
        pushTemplateDataMap.put("温馨提示 ", remark);
        return pushTemplateDataMap;
    }


    /**
     * 构建住院预约失败的推送消息
     *
     * @param hospitalAppointmentEntity
     * @return
     */
    private PushSubscribeMessageReqVO buildFailureHospitalAppointmentPushTemplateMsgVO(HospitalAppointmentEntity hospitalAppointmentEntity) {
        // Identical in structure to the success builder; only the template code and data source
        // differ.
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
        //构建模板
        Map<String, Map<String, Object>> data = getFailureHospitalAppointmentPushTemplateData(hospitalAppointmentEntity);
        //获取openId
        String wxOpenid = getWxOpenid(hospitalAppointmentEntity.getUserId());
        if (StringUtils.isEmpty(wxOpenid)) {
            log.error("======从用户中心获取openid失败======");
            return null;
        }
        //获取appcode模板
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "weChatApplets", "patient", "weChatApplets");
        if (null == pushConfig || StringUtils.isEmpty(pushConfig.getClientCode())) {
            log.error("======获取推送配置失败======");
            return null;
        }
        pushSubscribeMessageReqVO.setOpenId(wxOpenid);
        //住院预约失败key
        pushSubscribeMessageReqVO.setTemplateCode("notice_failure_admission");
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setClientCode(pushConfig.getClientCode());
        return pushSubscribeMessageReqVO;
    }

    /**
     * 获取住院预约失败推送的模板数据
     *
     * @param hospitalAppointmentEntity
     * @return 模板数据
     */
    private Map<String, Map<String, Object>> getFailureHospitalAppointmentPushTemplateData(HospitalAppointmentEntity hospitalAppointmentEntity
    ) {
        // 预约时间 takes expectHospitalTime here, while the cancel template uses inHospitalTime under
        // the same label. The project label and reminder are fixed texts, and labels keep their
        // trailing space.
        Map<String, Map<String, Object>> pushTemplateDataMap = new LinkedHashMap<>();
        //就诊人
        Map<String, Object> admPatient = new HashMap<>();
        admPatient.put(VALUE, hospitalAppointmentEntity.getPatientName());
        pushTemplateDataMap.put("就诊人 ", admPatient);
        //预约项目
        Map<String, Object> appointmentType = new HashMap<>();
        appointmentType.put(VALUE, "住院预约");
        pushTemplateDataMap.put("预约项目 ", appointmentType);
        //申请时间
        Map<String, Object> expectHospitalTime = new HashMap<>();
        expectHospitalTime.put(VALUE, hospitalAppointmentEntity.getExpectHospitalTime());
        pushTemplateDataMap.put("预约时间 ", expectHospitalTime);
        //科室
        Map<String, Object> dept = new HashMap<>();
        dept.put(VALUE, hospitalAppointmentEntity.getDeptName());
        pushTemplateDataMap.put("就诊科室 ", dept);
        //备注
        Map<String, Object> remark = new HashMap<>();
        remark.put(VALUE, "您的入院申请失败，可重新进行入院申请。");
        pushTemplateDataMap.put("温馨提示 ", remark);
        return pushTemplateDataMap;
    }


    /**
     * 构建住院预约取消的推送消息
     *
     * @param hospitalAppointmentEntity
     * @return
     */
    private PushSubscribeMessageReqVO buildCancelHospitalAppointmentPushTemplateMsgVO(HospitalAppointmentEntity hospitalAppointmentEntity) {
        // Identical in structure to the other admission builders, using template
        // notice_cancel_admission.
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
        //构建模板
        Map<String, Map<String, Object>> data = getCancelHospitalAppointmentPushTemplateData(hospitalAppointmentEntity);
        //获取openId
        String wxOpenid = getWxOpenid(hospitalAppointmentEntity.getUserId());
        if (StringUtils.isEmpty(wxOpenid)) {
            log.error("======从用户中心获取openid失败======");
            return null;
        }
        //获取appcode模板
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "weChatApplets", "patient", "weChatApplets");
        if (null == pushConfig || StringUtils.isEmpty(pushConfig.getClientCode())) {
            log.error("======获取推送配置失败======");
            return null;
        }
        pushSubscribeMessageReqVO.setOpenId(wxOpenid);
        //住院预约取消key
        pushSubscribeMessageReqVO.setTemplateCode("notice_cancel_admission");
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setClientCode(pushConfig.getClientCode());
        return pushSubscribeMessageReqVO;
    }

    /**
     * 获取住院预约取消推送的模板数据
     *
     * @param hospitalAppointmentEntity
     * @return 模板数据
     */
    private Map<String, Map<String, Object>> getCancelHospitalAppointmentPushTemplateData(HospitalAppointmentEntity hospitalAppointmentEntity

    ) {
        // Same labels and order as the failure template, except that 预约时间 is filled from
        // inHospitalTime and the reminder says the application was cancelled.
        Map<String, Map<String, Object>> pushTemplateDataMap = new LinkedHashMap<>();
        //就诊人
        Map<String, Object> admPatient = new HashMap<>();
        admPatient.put(VALUE, hospitalAppointmentEntity.getPatientName());
        pushTemplateDataMap.put("就诊人 ", admPatient);
        //预约项目
        Map<String, Object> appointmentType = new HashMap<>();
        appointmentType.put(VALUE, "住院预约");
        pushTemplateDataMap.put("预约项目 ", appointmentType);
        //申请时间
        Map<String, Object> expectHospitalTime = new HashMap<>();
        expectHospitalTime.put(VALUE, hospitalAppointmentEntity.getInHospitalTime());
        pushTemplateDataMap.put("预约时间 ", expectHospitalTime);
        //科室
        Map<String, Object> dept = new HashMap<>();
        dept.put(VALUE, hospitalAppointmentEntity.getDeptName());
        pushTemplateDataMap.put("就诊科室 ", dept);
        //备注
        Map<String, Object> remark = new HashMap<>();
        remark.put(VALUE, "您的入院申请已取消，可重新进行入院申请。");
        pushTemplateDataMap.put("温馨提示 ", remark);
        return pushTemplateDataMap;
    }


    /**
     * 构建就诊后提醒复诊的小程序推送消息
     *
     * @param afterConsultationVo
     * @return
     */
    private PushSubscribeMessageReqVO buildPushAfterConsultationVO(AfterConsultationVo afterConsultationVo) {
        // Never returns null; the recipient is decided by type. With type 1, cardNo is a
        // visit-card number resolved to a user id and then to a single openid, which may be null.
        // Any other type treats cardNo as an inpatient number and joins the openIds of matching
        // check records. If nothing is found, openId stays "" and the caller sends nothing.
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
        //构建模板
        Map<String, Map<String, Object>> data = getPushAfterConsultationData(afterConsultationVo);
        // 从用户中心获取openid
        String openId = "";
        // When the user-id lookup fails, openId stays the empty string, and pushAfterConsultation
        // then skips every send.
        if (afterConsultationVo.getType() == 1){
            String userId =getByCardNo(afterConsultationVo.getCardNo());
            if (StringUtils.isEmpty(userId)){
                log.info("======通过就诊卡获取用户id失败=====");
            }else {
                openId = getWxOpenid(userId);
            }
        }else {
            List<InpatientCheckRecordEntity> inpatientCheckRecordEntityList = inpatientCheckRecordEntityService.selectAllByinHospNo(afterConsultationVo.getCardNo());
            if (inpatientCheckRecordEntityList != null && inpatientCheckRecordEntityList.size() > 0) {
                // Each non-empty openId is appended with a trailing comma. Example: records with
                // openIds a, empty and b give "a,b,", which the caller splits into [a, b].
                for (InpatientCheckRecordEntity inpatientCheckRecordEntity : inpatientCheckRecordEntityList) {
                    if (StringUtils.isNotEmpty(inpatientCheckRecordEntity.getOpenId())){
                        openId += inpatientCheckRecordEntity.getOpenId()+",";
                    }
                }
            } else {
                log.info("======通过住院号查询用户openid失败=====");
            }
        }
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setOpenId(openId);
        // The URL is appended to the page query as it is, with no encoding step here. The client
        // code is the fixed field, not a configuration lookup.
        pushSubscribeMessageReqVO.setPage("/components/webView/index?url=" + afterConsultationVo.getUrl());
        pushSubscribeMessageReqVO.setTemplateCode("appointment_reminder");
        pushSubscribeMessageReqVO.setClientCode(clientCode);
        return pushSubscribeMessageReqVO;
    }

    /**
     * 拿到就诊后提醒复诊的模板
     */
    private Map<String, Map<String, Object>> getPushAfterConsultationData(AfterConsultationVo afterConsultationVo){
        // The visit time is parsed and reformatted to year-month-day by the project's DateUtils,
        // so any time-of-day part is dropped. The doctor name gets 医生 appended, and the remark is
        // passed through from the request.
        Map<String, Map<String, Object>> pushTemplateDataMap = new LinkedHashMap<>();
        //就诊人
        Map<String, Object> admPatient = new HashMap<>();
        admPatient.put(VALUE, afterConsultationVo.getPatientName());
        pushTemplateDataMap.put("就诊人", admPatient);
        //就诊科室
        Map<String, Object> dept = new HashMap<>();
        dept.put(VALUE, afterConsultationVo.getDeptName());
        pushTemplateDataMap.put("就诊科室", dept);
        //预约医生
        Map<String, Object> doctor = new HashMap<>();
        doctor.put(VALUE, afterConsultationVo.getDocName() + "医生");
        pushTemplateDataMap.put("预约医生", doctor);
        //就诊时间
        Map<String, Object> admTime = new HashMap<>();
        admTime.put(VALUE, DateUtils.dateToYMDString(DateUtils.stringToSimpleDate(afterConsultationVo.getTime())));
        pushTemplateDataMap.put("就诊时间", admTime);
        Map<String, Object> remark = new HashMap<>();
        remark.put(VALUE, afterConsultationVo.getRemark());
        pushTemplateDataMap.put("提示说明", remark);
        return pushTemplateDataMap;
    }

    /**
     * 拿到病案发货推送的模板
     */
    private Map<String, Map<String, Object>> getMedicalRecordDeliveryData(MedicalAppointmentInfoEntity medicalAppointmentInfoEntity) {
        // The three values are copied from the order row with no formatting. The reminder text is
        // fixed and points the user to the application record for tracking.
        Map<String, Map<String, Object>> pushTemplateDataMap = new LinkedHashMap<>();
        //收件人
        Map<String, Object> addressee = new HashMap<>();
        addressee.put(VALUE, medicalAppointmentInfoEntity.getAddressee());
        pushTemplateDataMap.put("收件人", addressee);
        //收件人电话
        Map<String, Object> addresseePhone = new HashMap<>();
        addresseePhone.put(VALUE, medicalAppointmentInfoEntity.getAddresseePhone());
        pushTemplateDataMap.put("收件人电话", addresseePhone);
        //物流单号
        Map<String, Object> expressNumber = new HashMap<>();
        expressNumber.put(VALUE, medicalAppointmentInfoEntity.getExpressNumber());
        pushTemplateDataMap.put("物流单号", expressNumber);
        Map<String, Object> remark = new HashMap<>();
        remark.put(VALUE, "病案已发货,进入申请记录查询发货物流信息");
        pushTemplateDataMap.put("温馨提示", remark);
        return pushTemplateDataMap;
    }

    /**
     * 拿到病历单审核结果推送的模板消息实体
     */
        private PushSubscribeMessageReqVO buildMedicalRecordPushMsgVO(MedicalAppointmentInfoEntity medicalAppointmentInfoEntity) {
            // Always returns a request. The openid comes from the order row, the client code from
            // the clientCode field, and the page opens the order detail by orderNumber.
            PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
            //构建模板
            Map<String, Map<String, Object>> data = getMedicalRecordFailedData(medicalAppointmentInfoEntity);
            pushSubscribeMessageReqVO.setData(data);
            pushSubscribeMessageReqVO.setOpenId(medicalAppointmentInfoEntity.getOpenId());
            pushSubscribeMessageReqVO.setPage("/medicalduplication/pages/MedicalduplicationDetail?orderNumber="+medicalAppointmentInfoEntity.getOrderNumber());
            pushSubscribeMessageReqVO.setTemplateCode("medical_record_failed");
            /*
             * 组合信息
             */
            pushSubscribeMessageReqVO.setClientCode(clientCode);
            return pushSubscribeMessageReqVO;
        }


    /**
     * 拿到病历单审核结果推送的模板（电子且已完成为通过，其余为不通过）
     */
    private Map<String, Map<String, Object>> getMedicalRecordFailedData(MedicalAppointmentInfoEntity medicalAppointmentInfoEntity) {
        // Approval text is chosen only when appointmentMethod equals "电子" and orderStatus equals
        // the COMPLETED enum value written as a string. Every other combination gets the rejection
        // text. Both branches write the same four labels in the same order. equals is called on
        // appointmentMethod and orderStatus, and createTime is formatted, so all three must be
        // non-null.
        Map<String, Map<String, Object>> pushTemplateDataMap = new LinkedHashMap<>();
        if (medicalAppointmentInfoEntity.getAppointmentMethod().equals("电子")
        && medicalAppointmentInfoEntity.getOrderStatus().equals(MedicalAppointmentStatusEnum.COMPLETED.getValue()+"")){
            //审核结果
            Map<String, Object> reviewResult = new HashMap<>();
            reviewResult.put(VALUE, "审核成功");
            pushTemplateDataMap.put("审核结果", reviewResult);
            //患者姓名
            Map<String, Object> patientName = new HashMap<>();
            patientName.put(VALUE, medicalAppointmentInfoEntity.getPatientName());
            pushTemplateDataMap.put("患者姓名", patientName);
            // A new SimpleDateFormat per call keeps it confined to the current thread. It formats
            // in the JVM default time zone, e.g. "2 HH:mm:ss" style "yyyy-MM-dd HH:mm:ss" output.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date createTime = medicalAppointmentInfoEntity.getCreateTime();
            String formattedCreateTime = simpleDateFormat.format(createTime);
            log.info("时间戳转时间结果->{}:",formattedCreateTime);
            System.out.println();
            //申请时间
            Map<String, Object> applyTime = new HashMap<>();
            applyTime.put(VALUE, formattedCreateTime);
            pushTemplateDataMap.put("申请时间", applyTime);
            //温馨提示
            Map<String, Object> remark = new HashMap<>();
            remark.put(VALUE, "病案复印申请通过,请您关注电子邮箱");
            pushTemplateDataMap.put("温馨提示", remark);
        }else {
            //审核结果
            Map<String, Object> reviewResult = new HashMap<>();
            reviewResult.put(VALUE, "审核失败");
            pushTemplateDataMap.put("审核结果", reviewResult);
            //患者姓名
            Map<String, Object> patientName = new HashMap<>();
            patientName.put(VALUE, medicalAppointmentInfoEntity.getPatientName());
            pushTemplateDataMap.put("患者姓名", patientName);
            // The rejection branch formats createTime exactly as the approval branch does. Only
            // the 审核结果 value and the reminder text differ between the branches.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date createTime = medicalAppointmentInfoEntity.getCreateTime();
            String formattedCreateTime = simpleDateFormat.format(createTime);
            log.info("时间戳转时间结果->{}:",formattedCreateTime);
            System.out.println();
            //申请时间
            Map<String, Object> applyTime = new HashMap<>();
            applyTime.put(VALUE, formattedCreateTime);
            pushTemplateDataMap.put("申请时间", applyTime);
            //温馨提示
            Map<String, Object> remark = new HashMap<>();
            remark.put(VALUE, "病案复印申请未通过,进入申请记录查询");
            pushTemplateDataMap.put("温馨提示", remark);
        }

        return pushTemplateDataMap;
    }

    /**
     * 拿到病历单待缴费推送的模板
     */
    private Map<String, Map<String, Object>> getMedicalRecordPaymentData(MedicalAppointmentInfoEntity medicalAppointmentInfoEntity) {
        // The amount goes in as the raw orderPayAmount object, with no currency prefix or
        // formatting. The service item is fixed. The reminder depends only on whether
        // appointmentMethod equals "电子", which must be non-null.
        Map<String, Map<String, Object>> pushTemplateDataMap = new LinkedHashMap<>();
        //服务项目
        Map<String, Object> serviceItems = new HashMap<>();
        serviceItems.put(VALUE, "病案复印");
        pushTemplateDataMap.put("服务项目", serviceItems);
        //姓名
        Map<String, Object> patientName = new HashMap<>();
        patientName.put(VALUE, medicalAppointmentInfoEntity.getPatientName());
        pushTemplateDataMap.put("姓名", patientName);
        //待支付金额
        Map<String, Object> payAmount = new HashMap<>();
        payAmount.put(VALUE, medicalAppointmentInfoEntity.getOrderPayAmount());
        pushTemplateDataMap.put("待支付金额", payAmount);
        // Electronic orders get the e-mail reminder; every other method gets the pay-soon
        // reminder.
        if (medicalAppointmentInfoEntity.getAppointmentMethod().equals("电子")){
            //温馨提示
            Map<String, Object> remark = new HashMap<>();
            remark.put(VALUE, "病案复印申请已通过,请关注电子邮箱");
            pushTemplateDataMap.put("温馨提示", remark);
        }else {
            //温馨提示
            Map<String, Object> remark = new HashMap<>();
            remark.put(VALUE, "病案复印申请已通过,请尽快支付");
            pushTemplateDataMap.put("温馨提示", remark);
        }
        return pushTemplateDataMap;
    }

    /**
     * 构建预约挂号模板推送消息实体
     *
     * @param appointmentRecordEntity
     * @return
     */
    private PushSubscribeMessageReqVO buildAppointmentPushTemplateMsgVO(AppointmentRecordEntity appointmentRecordEntity) {
        // Returns null without an error log when the openid or client code is missing; only the
        // fetched openid is logged. The page opens the registration detail by sysAppointmentId
        // under template treatment_warn.
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
        //构建模板
        Map<String, Map<String, Object>> data = getAppointmentPushTemplateData(appointmentRecordEntity);
        //拿到用户openid
        String wxOpenid = getWxOpenid(appointmentRecordEntity.getUserId());
        log.info("***从用户中心获取的openid {}", wxOpenid);
        if (StringUtils.isEmpty(wxOpenid)) {
            return null;
        }
        //获取appcode模板
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "weChatApplets", "patient", "weChatApplets");
        if (Objects.isNull(pushConfig) || StringUtils.isEmpty(pushConfig.getClientCode())) {
            return null;
        }
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setOpenId(wxOpenid);
        pushSubscribeMessageReqVO.setPage("/wisdomTreatment/pages/registerDetail/index?id=" + appointmentRecordEntity.getSysAppointmentId());
        pushSubscribeMessageReqVO.setTemplateCode("treatment_warn");
        pushSubscribeMessageReqVO.setClientCode(pushConfig.getClientCode());
        return pushSubscribeMessageReqVO;
    }


    /**
     * 构建预约挂号取消模板推送消息实体
     *
     * @param appointmentRecordEntity
     * @return
     */
    private PushSubscribeMessageReqVO buildCancelPushTemplateMsgVO(AppointmentRecordEntity appointmentRecordEntity) {
        // Same checks as the success builder. The page adds credNo set to the patient's ID card
        // number, and the template code is appointment_reminder.
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
        //构建模板
        Map<String, Map<String, Object>> data = getCancelAppointmentPushTemplateData(appointmentRecordEntity);
        //拿到用户openid
        String wxOpenid = getWxOpenid(appointmentRecordEntity.getUserId());
        log.info("***从用户中心获取的openid {}", wxOpenid);
        if (StringUtils.isEmpty(wxOpenid)) {
            return null;
        }
        //获取appcode模板
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "weChatApplets", "patient", "weChatApplets");
        if (Objects.isNull(pushConfig) || StringUtils.isEmpty(pushConfig.getClientCode())) {
            return null;
        }
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setOpenId(wxOpenid);
        pushSubscribeMessageReqVO.setPage("/wisdomTreatment/pages/registerDetail/index?id=" + appointmentRecordEntity.getSysAppointmentId()+"&credNo="+appointmentRecordEntity.getPatientIdCard());
        pushSubscribeMessageReqVO.setTemplateCode("appointment_reminder");
        pushSubscribeMessageReqVO.setClientCode(pushConfig.getClientCode());
        return pushSubscribeMessageReqVO;
    }

    /**
     * Same openid and configuration checks as the appointment builders. The page path has no
     * leading slash and opens the electronic report list. The template code appointment_reminder
     * is shared with the cancel and follow-up pushes, and all of them fill the same five labels.
     */
    private PushSubscribeMessageReqVO buildInspectionNoticeMsgPushVO(AppointmentRecordEntity appointmentRecordEntity) {
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
        //构建模板
        Map<String, Map<String, Object>> data = getInspectionNoticeMsgPushTemplateData(appointmentRecordEntity);
        //拿到用户openid
        String wxOpenid = getWxOpenid(appointmentRecordEntity.getUserId());
        log.info("***从用户中心获取的openid {}", wxOpenid);
        if (StringUtils.isEmpty(wxOpenid)) {
            return null;
        }
        //获取appcode模板
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "weChatApplets", "patient", "weChatApplets");
        if (Objects.isNull(pushConfig) || StringUtils.isEmpty(pushConfig.getClientCode())) {
            return null;
        }
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setOpenId(wxOpenid);
        pushSubscribeMessageReqVO.setPage("wisdomTreatment/pages/electronicReport/reportList/index");
        pushSubscribeMessageReqVO.setTemplateCode("appointment_reminder");
        pushSubscribeMessageReqVO.setClientCode(pushConfig.getClientCode());
        return pushSubscribeMessageReqVO;
    }

    /**
     * 获取预约挂号推送的模板数据
     *
     * @param appointmentRecordEntity
     * @return 模板数据
     */
    private Map<String, Map<String, Object>> getAppointmentPushTemplateData(AppointmentRecordEntity appointmentRecordEntity
    ) {
        // 就诊时间 is admDate as it stands when called. On the success path this has already been
        // rewritten to "day HH:mm" by the medical-order builder.
        Map<String, Map<String, Object>> pushTemplateDataMap = new LinkedHashMap<>();
        //就诊人
        Map<String, Object> admPatient = new HashMap<>();
        admPatient.put(VALUE, appointmentRecordEntity.getPatientName());
        pushTemplateDataMap.put("就诊人", admPatient);
        //就诊科室
        Map<String, Object> dept = new HashMap<>();
        dept.put(VALUE, appointmentRecordEntity.getDeptName());
        pushTemplateDataMap.put("就诊科室", dept);
        //预约医生
        Map<String, Object> doctor = new HashMap<>();
        doctor.put(VALUE, appointmentRecordEntity.getDocName() + "医生");
        pushTemplateDataMap.put("预约医生", doctor);
        //就诊时间
        Map<String, Object> admTime = new HashMap<>();
        admTime.put(VALUE, appointmentRecordEntity.getAdmDate());
        pushTemplateDataMap.put("就诊时间", admTime);
        //温馨提示
        Map<String, Object> remark = new HashMap<>();
        remark.put(VALUE, "您已成功挂号,请按时就诊");
        pushTemplateDataMap.put("提示说明", remark);
        return pushTemplateDataMap;
    }


    /**
     * 拿检验推送的模板数据
     *
     * @param appointmentRecordEntity
     * @return 模板数据
     */
    private Map<String, Map<String, Object>> getInspectionNoticeMsgPushTemplateData(AppointmentRecordEntity appointmentRecordEntity
    ) {
        // Only the patient name and date come from the record. The date is reduced to
        // year-month-day through DateUtils, so admDate must be in a form stringToSimpleDate
        // accepts.
        Map<String, Map<String, Object>> pushTemplateDataMap = new LinkedHashMap<>();
        //就诊人
        Map<String, Object> admPatient = new HashMap<>();
        admPatient.put(VALUE, appointmentRecordEntity.getPatientName());
        pushTemplateDataMap.put("就诊人", admPatient);
        //就诊科室
        Map<String, Object> dept = new HashMap<>();
        dept.put(VALUE, "检验科");
        pushTemplateDataMap.put("就诊科室", dept);
        //预约医生
        Map<String, Object> doctor = new HashMap<>();
        doctor.put(VALUE, "检验科医生");
        pushTemplateDataMap.put("预约医生", doctor);
        //就诊时间
        Map<String, Object> admTime = new HashMap<>();
        admTime.put(VALUE, DateUtils.dateToYMDString(DateUtils.stringToSimpleDate(appointmentRecordEntity.getAdmDate())));
        pushTemplateDataMap.put("就诊时间", admTime);
        //温馨提示
        Map<String, Object> remark = new HashMap<>();
        remark.put(VALUE, "您检验报告已出,请即时查看");
        pushTemplateDataMap.put("提示说明", remark);
        return pushTemplateDataMap;
    }

    /**
     * 获取预约挂号取消推送的模板数据
     *
     * @param appointmentRecordEntity
     * @return 模板数据
     */
    private Map<String, Map<String, Object>> getCancelAppointmentPushTemplateData(AppointmentRecordEntity appointmentRecordEntity
    ) {
        // Here the time is the range start, not the end. Example: admDate for day D with range
        // 09:00-09:30 gives "D 09:00:00". This needs admTimeRange to be at least five characters
        // long.
        Map<String, Map<String, Object>> pushTemplateDataMap = new LinkedHashMap<>();
        //就诊人
        Map<String, Object> admPatient = new HashMap<>();
        admPatient.put(VALUE, appointmentRecordEntity.getPatientName());
        pushTemplateDataMap.put("就诊人", admPatient);
        //就诊科室
        Map<String, Object> dept = new HashMap<>();
        dept.put(VALUE, appointmentRecordEntity.getDeptName());
        pushTemplateDataMap.put("就诊科室", dept);
        //预约医生
        Map<String, Object> doctor = new HashMap<>();
        doctor.put(VALUE, appointmentRecordEntity.getDocName() + "医生");
        pushTemplateDataMap.put("预约医生", doctor);
        //就诊时间
        Map<String, Object> admTime = new HashMap<>();
        admTime.put(VALUE, DateUtils.dateToYMDString(DateUtils.stringToSimpleDate(appointmentRecordEntity.getAdmDate())) + " " + appointmentRecordEntity.getAdmTimeRange().substring(0, 5) + ":00");
        pushTemplateDataMap.put("就诊时间", admTime);
        //温馨提示
        Map<String, Object> remark = new HashMap<>();
        remark.put(VALUE, "您的挂号已取消");
        pushTemplateDataMap.put("提示说明", remark);
        return pushTemplateDataMap;
    }


    /**
     * @return 从用户中心获取wxOpenid
     * @Description 从用户中心获取查询的微信openid
     */
    private String getWxOpenid(String userId) {
        // Filters the user-centre query by userId with status 1 and userType 0. A null response
        // gives null, which every caller treats as "no recipient".
        UcWxAuthReqVo ucWxAuthReqVo = new UcWxAuthReqVo();
        ucWxAuthReqVo.setUserId(userId);
        ucWxAuthReqVo.setStatus((short) 1);
        ucWxAuthReqVo.setUserType((short) 0);
        UcWxAuthRespVo respVo = getUserInfoUtil.getWxAuthByCondition(ucWxAuthReqVo);
        if (null != respVo) {
            return respVo.getWxOpenid();
        }
        return null;
    }

    /**
     * 通过就诊卡获取usrid
     * @param cardNo
     * @return
     */
    private String getByCardNo(String cardNo){
        // Wraps the card number in a request and returns the user id from the user-centre
        // response. The follow-up builder treats an empty result as a failed lookup.
        CardDetailReqVo cardDetailReqVo = new CardDetailReqVo();
        cardDetailReqVo.setCardNo(cardNo);
        CardDetailRespVO cardDetailRespVO = getUserInfoUtil.getByCardNo(cardDetailReqVo);
      return cardDetailRespVO.getUserId();
    }
    /**
     * @return 获取deviceToken
     * @Description 获取查询的移动设备号
     */
    private String getDeviceToken(String userId) {
        // 患者 只有患者有设备号
        short userType = 0;
        // Looks up the user's last-login device and returns its device number. The app builders
        // use it as deviceTokens and return null when it is null or empty.
        UserLastLoginDeviceReqVo userLastLoginDeviceReqVo = new UserLastLoginDeviceReqVo();
        userLastLoginDeviceReqVo.setUserId(userId);
        userLastLoginDeviceReqVo.setUserType(userType);
        log.info("获取移动设备号入参userLastLoginDeviceReqVo:" + userLastLoginDeviceReqVo.toString());
        UserLastLoginDeviceRespVo userLastLoginDevice = getUserInfoUtil.getUserLastLoginDevice(userLastLoginDeviceReqVo);
        if (null == userLastLoginDevice) {
            return null;
        }
        return userLastLoginDevice.getDeviceNumber();

    }


    /**
     * @return 构建IOS端挂号用的推送template
     * @Description 构建IOS端挂号用的推送template
     */
    private UmPushMsgIOSReqVo buildIOSAppointPushMsgTemplate(AppointmentRecordEntity appointmentRecordEntity) {
        // 获取设备号
        String deviceToken = getDeviceToken(appointmentRecordEntity.getUserId());
        // Needs a device token and the youmengPush/IOS configuration; otherwise it returns null.
        // The body joins "admDate admTimeRange", hospital, department and doctor. On the success
        // path that reads e.g. "D 14:30 14:00-14:30" for the time part.
        if (StringUtils.isEmpty(deviceToken)) {
            return null;
        }
        //获取配置
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "youmengPush", "patient", "IOS");
        if (Objects.isNull(pushConfig) || StringUtils.isEmpty(pushConfig.getClientCode())) {
            return null;
        }
        UmPushMsgIOSReqVo umPushMsgIOSReqVo = new UmPushMsgIOSReqVo();
        umPushMsgIOSReqVo.setBusiCode("hlwyygh");
        umPushMsgIOSReqVo.setClientCode(pushConfig.getClientCode());
        String patientName = appointmentRecordEntity.getPatientName();
        String admDate = appointmentRecordEntity.getAdmDate() + " " + appointmentRecordEntity.getAdmTimeRange();
        String hospitalName = appointmentRecordEntity.getHospitalName();
        String deptName = appointmentRecordEntity.getDeptName();
        String docName = appointmentRecordEntity.getDocName();
        umPushMsgIOSReqVo.setDeviceTokens(deviceToken);
        // MessageFormat fills {0} to {4} in order: patient, time, hospital, department, doctor.
        // Null arguments print as "null". The extra map below repeats the finished body under
        // "content", next to the appointment id under "businessId".
        String body = MessageFormat.format("{0}您好，您已成功支付{1} {2} {3} {4}医生看诊的挂号费用，点击详情可进入详情查看", patientName, admDate, hospitalName, deptName, docName);
        umPushMsgIOSReqVo.setBody(body);
        umPushMsgIOSReqVo.setTitle("预约挂号");
        umPushMsgIOSReqVo.setSubTitle("预约挂号");
        umPushMsgIOSReqVo.setDescription("预约挂号");
        umPushMsgIOSReqVo.setUserId(appointmentRecordEntity.getUserId());
        Map<String, String> map = new HashMap<>(2);
        map.put(BUSINESS_ID, appointmentRecordEntity.getSysAppointmentId());
        map.put(CONTENT, umPushMsgIOSReqVo.getBody());
        umPushMsgIOSReqVo.setExtra(map);
        return umPushMsgIOSReqVo;
    }


    /**
     * 构建IOS端取消预约用的推送template
     */
    private UmPushMsgIOSReqVo buildIOSAppointCancelPushMsgTemplate(AppointmentRecordEntity appointmentRecordEntity) {
        // 获取设备号
        String deviceToken = getDeviceToken(appointmentRecordEntity.getUserId());
        // Same device-token and configuration checks as the iOS success builder. The text uses
        // admDate alone, without the time range, and omits the patient name.
        if (StringUtils.isEmpty(deviceToken)) {
            return null;
        }
        //获取配置
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "youmengPush", "patient", "IOS");
        if (Objects.isNull(pushConfig) || StringUtils.isEmpty(pushConfig.getClientCode())) {
            return null;
        }
        UmPushMsgIOSReqVo umPushMsgIOSReqVo = new UmPushMsgIOSReqVo();
        umPushMsgIOSReqVo.setBusiCode("hlwyygh");
        umPushMsgIOSReqVo.setClientCode(pushConfig.getClientCode());
        umPushMsgIOSReqVo.setDeviceTokens(deviceToken);
        String admDate = appointmentRecordEntity.getAdmDate();
        String hospitalName = appointmentRecordEntity.getHospitalName();
        String deptName = appointmentRecordEntity.getDeptName();
        String docName = appointmentRecordEntity.getDocName();
        // Arguments fill hospital, date, department and doctor in that order. Title, subtitle and
        // description are all the same fixed label.
        String body = MessageFormat.format("您预约的{0} ,时间{1},{2}科室{3}医生的号，已经成功取消，谢谢您的支持。", hospitalName, admDate, deptName, docName);
        umPushMsgIOSReqVo.setBody(body);
        umPushMsgIOSReqVo.setTitle("预约挂号");
        umPushMsgIOSReqVo.setSubTitle("预约挂号");
        umPushMsgIOSReqVo.setDescription("预约挂号");
        umPushMsgIOSReqVo.setUserId(appointmentRecordEntity.getUserId());
        Map<String, String> map = new HashMap<>(2);
        map.put(BUSINESS_ID, appointmentRecordEntity.getSysAppointmentId());
        map.put(CONTENT, umPushMsgIOSReqVo.getBody());
        umPushMsgIOSReqVo.setExtra(map);

        return umPushMsgIOSReqVo;
    }

    /**
     * @return 构建Android端用的推送template
     * @Description 构建Android端用的推送template
     */
    private UmPushMsgAndroidReqVO buildAndroidAppointPushMsgTemplate(AppointmentRecordEntity appointmentRecordEntity) {
        // 获取设备号
        String deviceToken = getDeviceToken(appointmentRecordEntity.getUserId());
        // Android counterpart of the iOS success builder, using the youmengPush/Android
        // configuration. The message goes into text and title only, with no subtitle or
        // description.
        if (StringUtils.isEmpty(deviceToken)) {
            return null;
        }
        //获取配置
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "youmengPush", "patient", "Android");
        if (Objects.isNull(pushConfig) || StringUtils.isEmpty(pushConfig.getClientCode())) {
            return null;
        }
        UmPushMsgAndroidReqVO umPushMsgAndroidReqVO = new UmPushMsgAndroidReqVO();
        umPushMsgAndroidReqVO.setBusiCode("hlwyygh");
        umPushMsgAndroidReqVO.setClientCode(pushConfig.getClientCode());
        String patientName = appointmentRecordEntity.getPatientName();
        String admDate = appointmentRecordEntity.getAdmDate() + " " + appointmentRecordEntity.getAdmTimeRange();
        String hospitalName = appointmentRecordEntity.getHospitalName();
        String deptName = appointmentRecordEntity.getDeptName();
        String docName = appointmentRecordEntity.getDocName();
        umPushMsgAndroidReqVO.setDeviceTokens(deviceToken);
        // Same wording and argument order as the iOS body. The extra map then copies this text
        // under "content".
        String text = MessageFormat.format("{0}您好，您已成功支付{1} {2} {3} {4}医生看诊的挂号费用，点击详情可进入详情查看", patientName, admDate, hospitalName, deptName, docName);
        umPushMsgAndroidReqVO.setText(text);
        umPushMsgAndroidReqVO.setTitle("预约挂号");
        umPushMsgAndroidReqVO.setUserId(appointmentRecordEntity.getUserId());
        Map<String, String> map = new HashMap<>(2);
        map.put(BUSINESS_ID, appointmentRecordEntity.getSysAppointmentId());
        map.put(CONTENT, umPushMsgAndroidReqVO.getText());
        umPushMsgAndroidReqVO.setExtra(map);

        return umPushMsgAndroidReqVO;
    }


    /**
     * 构建Android端取消预约用的推送template
     */
    private UmPushMsgAndroidReqVO buildAndroidCancelAppointPushMsgTemplate(AppointmentRecordEntity appointmentRecordEntity) {
        // 获取设备号
        String deviceToken = getDeviceToken(appointmentRecordEntity.getUserId());
        // Android counterpart of the iOS cancel builder, with the same checks and the
        // youmengPush/Android configuration.
        if (StringUtils.isEmpty(deviceToken)) {
            return null;
        }
        //获取配置
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "youmengPush", "patient", "Android");
        if (Objects.isNull(pushConfig) || StringUtils.isEmpty(pushConfig.getClientCode())) {
            return null;
        }

        UmPushMsgAndroidReqVO umPushMsgAndroidReqVO = new UmPushMsgAndroidReqVO();
        umPushMsgAndroidReqVO.setBusiCode("hlwyygh");
        umPushMsgAndroidReqVO.setClientCode(pushConfig.getClientCode());
        String admDate = appointmentRecordEntity.getAdmDate();
        String hospitalName = appointmentRecordEntity.getHospitalName();
        String deptName = appointmentRecordEntity.getDeptName();
        String docName = appointmentRecordEntity.getDocName();
        umPushMsgAndroidReqVO.setDeviceTokens(deviceToken);
        String text = MessageFormat.format("您预约的{0} ,时间{1},{2}科室{3}医生的号，已经成功取消，谢谢您的支持。", hospitalName, admDate, deptName, docName);
        umPushMsgAndroidReqVO.setText(text);
        umPushMsgAndroidReqVO.setTitle("预约挂号");
        umPushMsgAndroidReqVO.setUserId(appointmentRecordEntity.getUserId());
        Map<String, String> map = new HashMap<>(2);
        map.put(BUSINESS_ID, appointmentRecordEntity.getSysAppointmentId());
        map.put(CONTENT, umPushMsgAndroidReqVO.getText());
        umPushMsgAndroidReqVO.setExtra(map);

        return umPushMsgAndroidReqVO;
    }

    /**
     * @param opBusinessOrderEntity 门诊缴费内容
     * @return 构建门诊缴费后的小程序推送模板
     * @desc 构建门诊缴费后的小程序推送模板
     */
    private PushSubscribeMessageReqVO buildOutPatientPushTemplateMsgVO(OpBusinessOrderEntity opBusinessOrderEntity, String payTime) {
        // The data map is built before the recipient checks, and the entity is logged through its
        // toString. Both missing-openid and missing-configuration cases return null with an error
        // log. The page opens the payment list rather than a specific order.
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
        //构建模板
        Map<String, Map<String, Object>> data = getOutPatientPushTemplateData(opBusinessOrderEntity,payTime);
        log.info("门诊缴费消息推送入参====={}", opBusinessOrderEntity);
        // 从用户中心获取openid
        String wxOpenid = getWxOpenid(opBusinessOrderEntity.getUserId());
        if (StringUtils.isEmpty(wxOpenid)) {
            log.error("门诊缴费======从用户中心获取openid失败======");
            return null;
        }
        //获取appcode模板
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "weChatApplets", "patient", "weChatApplets");
        if (Objects.isNull(pushConfig) || StringUtils.isEmpty(pushConfig.getClientCode())) {
            log.error("======获取推送配置失败======");
            return null;
        }
        pushSubscribeMessageReqVO.setOpenId(wxOpenid);
        //门诊缴费页面
        pushSubscribeMessageReqVO.setPage("wisdomTreatment/pages/paymentList/index");
        pushSubscribeMessageReqVO.setTemplateCode("pay_success_notify");
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setClientCode(pushConfig.getClientCode());
        return pushSubscribeMessageReqVO;
    }

    /**
     * @param opBusinessOrderEntity 门诊缴费内容
     * @return 构建门诊缴费后的小程序推送模板
     * @desc 构建门诊缴费后的小程序推送模板
     */
    private Map<String, Map<String, Object>> getOutPatientPushTemplateData(OpBusinessOrderEntity opBusinessOrderEntity,String payTime) {
        // Labels start with '*' and end with a space, and are sent exactly so. The amount is the
        // money's toString between ￥ and 元, e.g. a value printing as 12.5 gives "￥12.5元", so
        // getMoney must be non-null. The remark appends the visit-card number to a fixed prefix.
        Map<String, Map<String, Object>> pushTemplateDataMap = new LinkedHashMap<>();
        //患者名称
        Map<String, Object> admPatient = new HashMap<>();
        admPatient.put(VALUE, opBusinessOrderEntity.getPatientName());
        pushTemplateDataMap.put("*就诊人 ", admPatient);
        //缴费日期
        Map<String, Object> payDate = new HashMap<>();
        payDate.put(VALUE, payTime);
        pushTemplateDataMap.put("*缴费日期 ",payDate);
        //缴费金额
        Map<String, Object> money = new HashMap<>();
        money.put(VALUE, "￥" + opBusinessOrderEntity.getMoney().toString() + "元");
        pushTemplateDataMap.put("*缴费金额 ",money);
        //订单号
        Map<String, Object> receiptId = new HashMap<>();
        receiptId.put(VALUE, opBusinessOrderEntity.getReceiptId());
        pushTemplateDataMap.put("*订单号 ", receiptId);
        //备注
        Map<String, Object> remark = new HashMap<>();
        remark.put(VALUE, "缴费成功就诊卡号" + opBusinessOrderEntity.getCardNo());
        pushTemplateDataMap.put("*备注 ", remark);
        return pushTemplateDataMap;
    }
}
