/*
 * Each request's body is read as UTF-8 and recorded under its path before it is parsed, so a body
 * that later fails to parse or route can still be read back. A body that does not start with "{"
 * is treated as an empty JSON object, and an exception from a handler produces HTTP 500 naming
 * only the exception's class. The start and stop methods count live instances under a class-wide
 * lock, so the first start binds the port and only the last stop releases it. The ids it hands out
 * combine a run prefix with a five-digit counter that is shared across instances.
 */
package com.tormeria.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tormeria.framework.utils.IdCardUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.tormeria.stub.StandInPatients.Patient;

/**
 * HTTP stand-in (stubs/, not part of Back end) for the platforms that Back end reaches by URL. One JDK
 * HttpServer on 127.0.0.1:${stub.http-port}, started and stopped with the application, answering (all POST JSON):
 * <ul>
 * <li>/refund – the payment platform's refund API (pro.refund-url): one refund per outTradeNo;</li>
 * <li>/alipay/medical/push – the Alipay medical message push (pro.smart-mdical-news-push-url);</li>
 * <li>/push/android, /push/ios, /push/subscribe, /push/config – the push centre (pro.push-center-url);</li>
 * <li>/user/wxAuth, /user/byCardNo, /user/lastLoginDevice – the user centre (pro.user-center-url);</li>
 * <li>/card/detail – the card centre (pro.card-center-url);</li>
 * <li>/yb/payAuthNo, /yb/uploadExpenseDetails, /yb/preSettlement, /yb/revokeOrder, /yb/querySettlementOrder,
 * /yb/6202 – the medical insurance platform (pro.medical-insurance-url). Pre-settlement and 6202 leave an order
 * pre-settled, not paid: querySettlementOrder answers code "0" "订单未结算" until a test or a run marks the order
 * settled with {@link #settleYbOrder(String)}, which nothing in Back end calls;</li>
 * <li>/gateway/registration/pay, /gateway/registration/dayPay, /gateway/outpatient/pay,
 * /gateway/registration/cancel, /gateway/refund/notice – the HIS gateway (pro.his-gateway-url).</li>
 * </ul>
 * The people it knows are those of {@link StandInPatients}. Answers are computed from the request and from what
 * was sent before; every request body is kept per path and can be read back with {@link #received(String)}.
 * An unknown path is answered with HTTP 404. The state is held per JVM, so that several application contexts
 * of one test run share one server.
 */
@Component
public class StandInHttpServer {

    private static final Logger log = LoggerFactory.getLogger(StandInHttpServer.class);

    private static final String OK = "1";
    private static final String FAIL = "0";

    /** his 网关失败码（errCode），与 DayAppointRefundCodeEnum 一致 */
    private static final String ERR_HIS = "0";
    private static final String ERR_REPEAT = "3";
    private static final String ERR_PATIENT = "4";

    /** 医保订单状态 */
    private static final String YB_UPLOADED = "0";
    private static final String YB_PRESETTLED = "1";
    private static final String YB_REVOKED = "2";
    private static final String YB_SETTLED = "3";

    /** Every medical insurance order costs this much: 60% fund, 20% personal account, 20% cash. */
    private static final BigDecimal YB_FEE = new BigDecimal("100.00");

    private static HttpServer server;
    private static int users;

    /** a prefix of this run, so that ids differ from those of earlier runs kept in the database */
    private static final String RUN = Long.toString(System.currentTimeMillis() / 1000 % 100000000L, 36).toUpperCase();
    private static final AtomicLong SEQ = new AtomicLong();

    private static final Map<String, List<String>> RECEIVED = new ConcurrentHashMap<>();

    /** 退款平台：已退款的 outTradeNo -> 退款单号 */
    private static final Map<String, String> REFUNDS = new ConcurrentHashMap<>();
    /** his：已确认支付的挂号 -> 收据号；已取消的挂号；已确认的门诊缴费流水 -> 收据号；已收到的退款通知 */
    private static final Map<String, String> PAID_REGISTRATIONS = new ConcurrentHashMap<>();
    private static final Set<String> CANCELLED_REGISTRATIONS = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> CONFIRMED_PAYMENTS = new ConcurrentHashMap<>();
    private static final Set<String> REFUND_NOTICES = ConcurrentHashMap.newKeySet();
    /** 医保：已用过的授权码；发出的 payAuthNo -> 患者；payOrdId -> 订单 */
    private static final Set<String> USED_AUTH_CODES = ConcurrentHashMap.newKeySet();
    private static final Map<String, Patient> PAY_AUTH_NOS = new ConcurrentHashMap<>();
    private static final Map<String, YbOrder> YB_ORDERS = new ConcurrentHashMap<>();

    @Value("${stub.http-port}")
    private int port;

    /** 医保订单 */
    private static class YbOrder {
        String payOrdId;
        String payToken;
        /** 门诊订单号，或 6202 的 "ZY"+住院号 */
        String outPatientId;
        Patient patient;
        String status;
        Date time;
    }

    @PostConstruct
    public void start() throws IOException {
        synchronized (StandInHttpServer.class) {
            if (server == null) {
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                s.createContext("/", this::handle);
                s.start();
                server = s;
                log.info("HTTP stand-in listening on 127.0.0.1:{}", port);
            }
            users++;
        }
    }

    @PreDestroy
    public void stop() {
        synchronized (StandInHttpServer.class) {
            if (--users == 0 && server != null) {
                server.stop(0);
                server = null;
                log.info("HTTP stand-in stopped");
            }
        }
    }

    /**
     * Marks a pre-settled medical insurance order settled, as the platform does once the patient has paid it.
     * Only a test or a run calls this; nothing in Back end does. Until then /yb/querySettlementOrder answers
     * "订单未结算".
     */
    public static void settleYbOrder(String payOrdId) {
        YbOrder order = YB_ORDERS.get(payOrdId);
        if (order != null && YB_PRESETTLED.equals(order.status)) {
            order.status = YB_SETTLED;
        }
    }

    /**
     * The bodies of the requests received on path (e.g. "/push/subscribe", "/alipay/medical/push",
     * "/gateway/registration/cancel"), oldest first; an empty list when none.
     */
    public List<String> received(String path) {
        List<String> bodies = RECEIVED.get(path);
        return bodies == null ? Collections.emptyList() : new ArrayList<>(bodies);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        RECEIVED.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(body);
        int status = 200;
        String answer;
        try {
            JSONObject req = body.trim().startsWith("{") ? JSON.parseObject(body) : new JSONObject();
            Object result = route(path, req);
            if (result == null) {
                status = 404;
                answer = "{\"msg\":\"no such path\"}";
            } else {
                answer = JSON.toJSONString(result);
            }
        } catch (Exception e) {
            log.error("HTTP stand-in {} failed", path, e);
            status = 500;
            answer = "{\"msg\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        log.info("HTTP stand-in {} <- {} -> {}", path, body, answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String path, JSONObject req) {
        switch (path) {
            case "/refund":
                return refund(req);
            case "/alipay/medical/push":
                return alipayPush(req);
            case "/push/android":
            case "/push/ios":
                return appPush(req);
            case "/push/subscribe":
                return subscribePush(req);
            case "/push/config":
                return pushConfig(req);
            case "/user/wxAuth":
                return wxAuth(req);
            case "/user/byCardNo":
                return userByCardNo(req);
            case "/user/lastLoginDevice":
                return lastLoginDevice(req);
            case "/card/detail":
                return cardDetail(req);
            case "/yb/payAuthNo":
                return ybPayAuthNo(req);
            case "/yb/uploadExpenseDetails":
                return ybUpload(req);
            case "/yb/preSettlement":
                return ybPreSettlement(req);
            case "/yb/revokeOrder":
                return ybRevoke(req);
            case "/yb/querySettlementOrder":
                return ybQuery(req);
            case "/yb/6202":
                return yb6202(req);
            case "/gateway/registration/pay":
            case "/gateway/registration/dayPay":
                return hisPayRegistration(req);
            case "/gateway/outpatient/pay":
                return hisOutpatientPay(req);
            case "/gateway/registration/cancel":
                return hisCancelRegistration(req);
            case "/gateway/refund/notice":
                return hisRefundNotice(req);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- refunds, pushes (BaseResponse)

    /** 退款：每个 outTradeNo 只退一次，data 为退款单号 */
    private Object refund(JSONObject req) {
        String outTradeNo = req.getString("outTradeNo");
        BigDecimal refundAmount = req.getBigDecimal("refundAmount");
        if (isBlank(outTradeNo)) {
            return fail("outTradeNo为空");
        }
        if (refundAmount == null || refundAmount.signum() <= 0) {
            return fail("退款金额无效");
        }
        String refundNo = "RF" + nextId();
        if (REFUNDS.putIfAbsent(outTradeNo, refundNo) != null) {
            return fail("订单" + outTradeNo + "已退款");
        }
        return ok(refundNo);
    }

    /** 支付宝医疗消息：data 为 outBizNo */
    private Object alipayPush(JSONObject req) {
        String outBizNo = req.getString("outBizNo");
        return isBlank(outBizNo) ? fail("outBizNo为空") : ok(outBizNo);
    }

    /** 友盟安卓、IOS 推送：data 为消息号 */
    private Object appPush(JSONObject req) {
        if (isBlank(req.getString("clientCode"))) {
            return fail("clientCode为空");
        }
        if (isBlank(req.getString("deviceTokens"))) {
            return fail("deviceTokens为空");
        }
        return ok("MSG" + nextId());
    }

    /** 小程序订阅消息：data 为消息号 */
    private Object subscribePush(JSONObject req) {
        if (isBlank(req.getString("clientCode"))) {
            return fail("clientCode为空");
        }
        if (isBlank(req.getString("openId"))) {
            return fail("openId为空");
        }
        if (isBlank(req.getString("templateCode"))) {
            return fail("templateCode为空");
        }
        return ok("MSG" + nextId());
    }

    /** 推送配置：患者端的小程序、友盟 IOS、友盟安卓各有一个 clientCode */
    private Object pushConfig(JSONObject req) {
        String appCode = req.getString("appCode");
        String pushType = req.getString("pushType");
        String terminalType = req.getString("terminalType");
        if (isBlank(appCode) || !"patient".equals(req.getString("userType"))) {
            return fail("无推送配置");
        }
        String prefix = null;
        if ("weChatApplets".equals(pushType) && "weChatApplets".equals(terminalType)) {
            prefix = "WX_";
        } else if ("youmengPush".equals(pushType) && "IOS".equals(terminalType)) {
            prefix = "UM_IOS_";
        } else if ("youmengPush".equals(pushType) && "Android".equals(terminalType)) {
            prefix = "UM_ANDROID_";
        }
        if (prefix == null) {
            return fail("无推送配置");
        }
        JSONObject data = new JSONObject();
        data.put("clientCode", prefix + appCode.toUpperCase());
        return ok(data);
    }

    // ---------------------------------------------------------------- user centre, card centre

    private Object wxAuth(JSONObject req) {
        Patient patient = StandInPatients.byUserId(req.getString("userId"));
        if (patient == null) {
            return fail("用户不存在");
        }
        JSONObject data = new JSONObject();
        data.put("userId", patient.getUserId());
        data.put("wxOpenid", patient.getOpenId());
        return ok(data);
    }

    private Object userByCardNo(JSONObject req) {
        Patient patient = StandInPatients.byCardNo(req.getString("cardNo"));
        if (patient == null) {
            return fail("就诊卡不存在");
        }
        JSONObject data = new JSONObject();
        data.put("userId", patient.getUserId());
        data.put("cardNo", patient.getCardNo());
        data.put("patientName", patient.getName());
        return ok(data);
    }

    private Object lastLoginDevice(JSONObject req) {
        Patient patient = StandInPatients.byUserId(req.getString("userId"));
        if (patient == null) {
            return fail("用户不存在");
        }
        JSONObject data = new JSONObject();
        data.put("deviceNumber", patient.getDeviceNumber());
        return ok(data);
    }

    private Object cardDetail(JSONObject req) {
        Patient patient = StandInPatients.byCardId(req.getString("cardId"));
        if (patient == null) {
            return fail("就诊卡不存在");
        }
        JSONObject data = new JSONObject();
        data.put("cardId", patient.getCardId());
        data.put("cardNo", patient.getCardNo());
        data.put("cardTypeName", "就诊卡");
        data.put("credNo", patient.getIdNo());
        data.put("gender", patient.getGender());
        data.put("patientName", patient.getName());
        data.put("patientId", patient.getPatientId());
        return ok(data);
    }

    // ---------------------------------------------------------------- medical insurance (BaseMoveResponse)

    /** 授权码换 payAuthNo：openId 须是已知患者，每个授权码只能用一次 */
    private Object ybPayAuthNo(JSONObject req) {
        Patient patient = StandInPatients.byOpenId(req.getString("openId"));
        String authCode = req.getString("authCode");
        if (patient == null) {
            return ybFail("用户不存在");
        }
        if (isBlank(authCode)) {
            return ybFail("authCode为空");
        }
        if (!USED_AUTH_CODES.add(authCode)) {
            return ybFail("授权码已使用");
        }
        String payAuthNo = "AUTH" + nextId();
        PAY_AUTH_NOS.put(payAuthNo, patient);
        return ybOk(payAuthNo);
    }

    /** 费用明细上传：按身份证号找人，payAuthNo 须发给了此人；同一门诊订单未撤销时再上传得到同一订单 */
    private Object ybUpload(JSONObject req) {
        Patient patient = StandInPatients.byIdNo(req.getString("idNo"));
        String outPatientId = req.getString("outPatientId");
        if (patient == null) {
            return ybFail("人员信息不存在");
        }
        if (patient != PAY_AUTH_NOS.get(req.getString("payAuthNo"))) {
            return ybFail("医保授权码无效");
        }
        if (isBlank(outPatientId)) {
            return ybFail("outPatientId为空");
        }
        YbOrder order = null;
        for (YbOrder o : YB_ORDERS.values()) {
            if (outPatientId.equals(o.outPatientId) && !YB_REVOKED.equals(o.status)) {
                order = o;
            }
        }
        if (order == null) {
            order = newYbOrder(outPatientId, patient, YB_UPLOADED);
        }
        JSONObject data = new JSONObject();
        data.put("payOrdId", order.payOrdId);
        data.put("payToken", order.payToken);
        data.put("extData", ext("outPatientId", outPatientId));
        return ybOk(data);
    }

    /** 预结算：订单须已上传且 payToken 相符 */
    private Object ybPreSettlement(JSONObject req) {
        YbOrder order = YB_ORDERS.get(String.valueOf(req.getString("payOrdId")));
        if (order == null || !order.payToken.equals(req.getString("payToken"))) {
            return ybFail("订单不存在");
        }
        if (YB_REVOKED.equals(order.status)) {
            return ybFail("订单已撤销");
        }
        order.status = YB_PRESETTLED;
        JSONObject data = amounts(order);
        data.put("ordStas", order.status);
        data.put("extData", ext("outPatientId", order.outPatientId));
        return ybOk(data);
    }

    /** 撤销：未知或已撤销的订单失败 */
    private Object ybRevoke(JSONObject req) {
        YbOrder order = YB_ORDERS.get(String.valueOf(req.getString("payOrdId")));
        if (order == null || !order.payToken.equals(req.getString("payToken"))) {
            return ybFail("订单不存在");
        }
        if (YB_REVOKED.equals(order.status)) {
            return ybFail("订单已撤销");
        }
        order.status = YB_REVOKED;
        JSONObject data = new JSONObject();
        data.put("payOrdId", order.payOrdId);
        data.put("ordStas", order.status);
        return ybOk(data);
    }

    /** 结算查询：只有已结算（{@link #settleYbOrder}）的订单带结算信息（extData），其余答"订单未结算" */
    private Object ybQuery(JSONObject req) {
        YbOrder order = YB_ORDERS.get(String.valueOf(req.getString("payOrdId")));
        if (order == null || !order.payToken.equals(req.getString("payToken"))) {
            return ybFail("订单不存在");
        }
        if (YB_REVOKED.equals(order.status)) {
            return ybFail("订单已撤销");
        }
        if (!YB_SETTLED.equals(order.status)) {
            return ybFail("订单未结算");
        }
        JSONObject data = amounts(order);
        data.put("payOrdId", order.payOrdId);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(order.time);
        data.put("hiChrgTime", time);
        data.put("hiDocSn", "DOC" + order.payOrdId);
        data.put("hiRgstSn", "RGST" + order.payOrdId);
        data.put("revsToken", "REVS" + order.payToken);
        data.put("traceTime", time);
        data.put("extData", settlementExtData(order, time));
        return ybOk(data);
    }

    /** 住院 6202 预结算：openId 须是已知患者，payAuthNo 须发给了此人 */
    private Object yb6202(JSONObject req) {
        Patient patient = StandInPatients.byOpenId(req.getString("openId"));
        String inHospNo = req.getString("inHospNo");
        if (patient == null) {
            return ybFail("用户不存在");
        }
        if (patient != PAY_AUTH_NOS.get(req.getString("payAuthNo"))) {
            return ybFail("医保授权码无效");
        }
        if (isBlank(inHospNo)) {
            return ybFail("住院号为空");
        }
        YbOrder order = newYbOrder("ZY" + inHospNo, patient, YB_PRESETTLED);
        JSONObject data = new JSONObject();
        data.put("payOrdId", order.payOrdId);
        data.put("payToken", order.payToken);
        data.put("ordStas", order.status);
        amounts(order).forEach((k, v) -> data.put(k, v.toString()));
        data.put("extData", ext("inHospNo", inHospNo));
        return ybOk(data);
    }

    private YbOrder newYbOrder(String outPatientId, Patient patient, String status) {
        YbOrder order = new YbOrder();
        order.payOrdId = "YB" + nextId();
        order.payToken = "TK" + nextId();
        order.outPatientId = outPatientId;
        order.patient = patient;
        order.status = status;
        order.time = new Date();
        YB_ORDERS.put(order.payOrdId, order);
        return order;
    }

    private static JSONObject amounts(YbOrder order) {
        JSONObject data = new JSONObject();
        data.put("feeSumamt", YB_FEE);
        data.put("fundPay", part(60));
        data.put("psnAcctPay", part(20));
        data.put("ownPayAmt", part(20));
        return data;
    }

    private static BigDecimal part(int percent) {
        return YB_FEE.multiply(BigDecimal.valueOf(percent)).divide(BigDecimal.valueOf(100)).setScale(2);
    }

    /** 结算信息，字段如 QueryMedicalSettlementOrderExtData */
    private static String settlementExtData(YbOrder order, String time) {
        Patient p = order.patient;
        JSONObject setlinfo = new JSONObject(true);
        setlinfo.put("acctMulaidPay", "0.00");
        setlinfo.put("acctPay", part(20).toString());
        setlinfo.put("actPayDedc", "0.00");
        setlinfo.put("age", String.valueOf(IdCardUtil.getAgeByIdCard(p.getIdNo())));
        setlinfo.put("balc", "500.00");
        setlinfo.put("brdy", p.getBirthday());
        setlinfo.put("certno", p.getIdNo());
        setlinfo.put("clrOptins", "620302");
        setlinfo.put("clrType", "11");
        setlinfo.put("clrWay", "1");
        setlinfo.put("cvlservFlag", "0");
        setlinfo.put("cvlservPay", "0.00");
        setlinfo.put("fulamtOwnpayAmt", "0.00");
        setlinfo.put("fundPaySumamt", part(60).toString());
        setlinfo.put("gend", String.valueOf(p.getGender()));
        setlinfo.put("hifesPay", "0.00");
        setlinfo.put("hifmiPay", "0.00");
        setlinfo.put("hifobPay", "0.00");
        setlinfo.put("hifpPay", part(60).toString());
        setlinfo.put("hospPartAmt", "0.00");
        setlinfo.put("inscpScpAmt", YB_FEE.toString());
        setlinfo.put("insutype", "310");
        setlinfo.put("mafPay", "0.00");
        setlinfo.put("mdtrtCertType", "01");
        setlinfo.put("mdtrtId", "MD" + order.payOrdId);
        setlinfo.put("medType", "11");
        setlinfo.put("medfeeSumamt", YB_FEE.toString());
        setlinfo.put("medinsSetlId", order.outPatientId);
        setlinfo.put("naty", "01");
        setlinfo.put("othPay", "0.00");
        setlinfo.put("overlmtSelfpay", "0.00");
        setlinfo.put("poolPropSelfpay", "0.6");
        setlinfo.put("preselfpayAmt", "0.00");
        setlinfo.put("psnCashPay", part(20).toString());
        setlinfo.put("psnCertType", "01");
        setlinfo.put("psnName", p.getName());
        setlinfo.put("psnNo", "PSN" + p.getPatientId());
        setlinfo.put("psnPartAmt", part(40).toString());
        setlinfo.put("psnType", "11");
        setlinfo.put("setlId", "SETL" + order.payOrdId);
        setlinfo.put("setlTime", time);
        JSONObject detail = new JSONObject(true);
        detail.put("fund_pay_type", "310100");
        detail.put("fund_pay_type_name", "职工基本医疗保险统筹基金");
        detail.put("fund_payamt", part(60).toString());
        detail.put("inscp_scp_amt", YB_FEE.toString());
        JSONObject channel = new JSONObject(true);
        channel.put("payChnlId", "ALIPAY");
        channel.put("payChnlName", "支付宝");
        JSONObject ext = new JSONObject(true);
        ext.put("setlinfo", setlinfo);
        ext.put("setldetail", new JSONArray(Collections.singletonList(detail)));
        ext.put("payChnlInfo", channel);
        ext.put("acctFlag", "1");
        return ext.toJSONString();
    }

    private static String ext(String key, String value) {
        JSONObject ext = new JSONObject();
        ext.put(key, value);
        return ext.toJSONString();
    }

    private static JSONObject ybOk(Object data) {
        JSONObject res = new JSONObject(true);
        res.put("code", OK);
        res.put("message", "success");
        res.put("data", data);
        return res;
    }

    private static JSONObject ybFail(String message) {
        JSONObject res = new JSONObject(true);
        res.put("code", FAIL);
        res.put("message", message);
        return res;
    }

    // ---------------------------------------------------------------- HIS gateway (GatewayResponse)

    /** 挂号支付确认：卡须已知；已取消的挂号失败；同一挂号确认两次为重复挂号 */
    private Object hisPayRegistration(JSONObject req) {
        JSONObject body = body(req);
        if (StandInPatients.byCardNo(body.getString("cardNo")) == null) {
            return hisFail(req, ERR_PATIENT, "患者信息有误");
        }
        String appointId = body.getString("appointId");
        if (isBlank(appointId) && body.getJSONObject("respMsg") != null) {
            appointId = body.getJSONObject("respMsg").getString("orderid");
        }
        if (isBlank(appointId)) {
            return hisFail(req, ERR_HIS, "挂号单号为空");
        }
        if (CANCELLED_REGISTRATIONS.contains(appointId)) {
            return hisFail(req, ERR_HIS, "挂号已取消");
        }
        String receiptId = "R" + nextId();
        if (PAID_REGISTRATIONS.putIfAbsent(appointId, receiptId) != null) {
            return hisFail(req, ERR_REPEAT, "重复挂号");
        }
        JSONObject data = new JSONObject();
        data.put("receiptId", receiptId);
        data.put("admitAddress", "门诊楼二层 候诊序号" + PAID_REGISTRATIONS.size());
        return hisOk(req, data);
    }

    /** 门诊缴费确认：给了卡号时卡须已知；同一流水号确认两次失败 */
    private Object hisOutpatientPay(JSONObject req) {
        JSONObject body = body(req);
        String cardNo = body.getString("cardNo");
        if (!isBlank(cardNo) && StandInPatients.byCardNo(cardNo) == null) {
            return hisFail(req, ERR_PATIENT, "患者信息有误");
        }
        String receiptId = "R" + nextId();
        String flowNo = body.getString("flowNo");
        if (!isBlank(flowNo) && CONFIRMED_PAYMENTS.putIfAbsent(flowNo, receiptId) != null) {
            return hisFail(req, ERR_REPEAT, "流水号" + flowNo + "已缴费");
        }
        JSONObject data = new JSONObject();
        data.put("receiptId", receiptId);
        data.put("remark", "取药^^门诊药房一层||检查^^医技楼二层");
        return hisOk(req, data);
    }

    /** 取消挂号：挂号单号取 appointId 或 sysAppointmentId；给了卡号时卡须已知；第二次取消失败 */
    private Object hisCancelRegistration(JSONObject req) {
        JSONObject body = body(req);
        String cardNo = body.getString("cardNo");
        if (!isBlank(cardNo) && StandInPatients.byCardNo(cardNo) == null) {
            return hisFail(req, ERR_PATIENT, "患者信息有误");
        }
        String appointId = firstOf(body, "appointId", "sysAppointmentId");
        if (isBlank(appointId)) {
            return hisFail(req, ERR_HIS, "挂号单号为空");
        }
        if (!CANCELLED_REGISTRATIONS.add(appointId)) {
            return hisFail(req, ERR_HIS, "挂号已取消");
        }
        JSONObject data = new JSONObject();
        data.put("appointId", appointId);
        return hisOk(req, data);
    }

    /** 退款通知：退款单号为 outRefundNo；给了卡号时卡须已知；同一退款通知两次失败 */
    private Object hisRefundNotice(JSONObject req) {
        JSONObject body = body(req);
        String cardNo = body.getString("cardNo");
        if (!isBlank(cardNo) && StandInPatients.byCardNo(cardNo) == null) {
            return hisFail(req, ERR_PATIENT, "患者信息有误");
        }
        String refundId = body.getString("outRefundNo");
        if (isBlank(refundId)) {
            return hisFail(req, ERR_HIS, "退款单号为空");
        }
        if (!REFUND_NOTICES.add(refundId)) {
            return hisFail(req, ERR_REPEAT, "重复的退款通知");
        }
        JSONObject data = new JSONObject();
        data.put("refundId", refundId);
        return hisOk(req, data);
    }

    private static JSONObject body(JSONObject req) {
        JSONObject body = req.getJSONObject("body");
        return body == null ? new JSONObject() : body;
    }

    private static JSONObject hisOk(JSONObject req, Object data) {
        JSONObject res = hisAnswer(req, OK, null, "success");
        res.put("data", data);
        return res;
    }

    private static JSONObject hisFail(JSONObject req, String errCode, String msg) {
        return hisAnswer(req, FAIL, errCode, msg);
    }

    private static JSONObject hisAnswer(JSONObject req, String code, String errCode, String msg) {
        JSONObject res = new JSONObject(true);
        res.put("transactionId", req.getString("transactionId"));
        res.put("code", code);
        res.put("errCode", errCode);
        res.put("msg", msg);
        return res;
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject ok(Object data) {
        JSONObject res = new JSONObject(true);
        res.put("code", OK);
        res.put("msg", "success");
        res.put("data", data);
        return res;
    }

    private static JSONObject fail(String msg) {
        JSONObject res = new JSONObject(true);
        res.put("code", FAIL);
        res.put("msg", msg);
        return res;
    }

    private static String firstOf(JSONObject body, String... keys) {
        for (String key : keys) {
            if (!isBlank(body.getString(key))) {
                return body.getString(key);
            }
        }
        return null;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String nextId() {
        return RUN + String.format("%05d", SEQ.incrementAndGet());
    }
}
