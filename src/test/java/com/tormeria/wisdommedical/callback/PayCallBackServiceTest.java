package com.tormeria.wisdommedical.callback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.payment.CreateOrderRequest;
import com.tormeria.hkdhisfront.payment.DeliverNotifyRequest;
import com.tormeria.stub.PaymentCentreStandIn;
import com.tormeria.stub.StandInHttpServer;
import com.tormeria.wisdommedical.JobTest;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.pojo.YB.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.ExpenseDetailsRequest;
import com.tormeria.wisdommedical.pojo.YB.MoveUploadInfoResponse;
import com.tormeria.wisdommedical.pojo.YB.OutpatientYbPaymentCallback;
import com.tormeria.wisdommedical.pojo.vo.PayAuthNoReqVo;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospDepositCreateOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospDepositPayReqVO;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.service.MedicalAppointmentInfoService;
import com.tormeria.wisdommedical.service.MedicalService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.util.SignUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import redis.clients.jedis.JedisCluster;

/**
 * J26 PayCallBackService: payment notifications as the payment platform sends them, signed with the
 * merchant keys of db/data.sql.
 */
class PayCallBackServiceTest extends JobTest {

    static final String GH_KEY = "key-WMGH01-test";
    static final String JF_KEY = "key-WMJF01-test";
    static final String ZY_KEY = "key-WMZY01-test";
    static final String DR_KEY = "key-WMDR01-test";

    @Autowired
    private PayCallBackService payCallBackService;
    @Autowired
    private InHospitalService inHospitalService;
    @Autowired
    private MedicalAppointmentInfoService medicalAppointmentInfoService;
    @Autowired
    private MedicalService medicalService;
    @Autowired
    private PaymentCentreStandIn paymentCentre;
    @Autowired
    private StandInHttpServer http;
    @Autowired
    private JedisCluster jedisCluster;

    @Test
    void j26DayAppointmentCallBack() throws Exception {
        String id = uid("DR");
        insertAppointment(id, 0);
        payCallBackService.dayAppointmentCallBack(notify(id, uid("TR"), null, GH_KEY));
        Map<String, Object> r = row("appointment_record", "sysAppointmentId", id);
        assertEquals(1, num(r.get("appointStatus")));
        assertTrue(((String) r.get("receptId")).startsWith("R"));
        assertEquals(r.get("receptId"), r.get("appointmentId"));
        assertTrue(sent("/gateway/registration/pay", "A" + id));
        assertTrue(((String) row("appointment_payorder", "sysAppointmentId", id).get("businessByToDay")).contains((String) r.get("receptId")));
        assertEquals(1, count("service_pay_bill", "outTradeNo", id));
    }

    @Test
    void j26NucleicPayCallBack() throws Exception {
        String id = uid("NA");
        insertAppointment(id, 0);
        int before = http.received("/gateway/outpatient/pay").size();
        payCallBackService.nucleicPayCallBack(notify(id, uid("TR"), null, GH_KEY));
        assertEquals(1, num(row("appointment_record", "sysAppointmentId", id).get("appointStatus")));
        assertTrue(http.received("/gateway/outpatient/pay").size() > before);
        assertTrue(((String) row("appointment_payorder", "sysAppointmentId", id).get("businessByToDay")).contains("receiptId"));
        assertEquals(1, count("service_pay_bill", "outTradeNo", id));
    }

    @Test
    void j26YbDayAppointment() throws Exception {
        String id = uid("YD");
        insertAppointment(id, 0);
        payCallBackService.yBdayAppointment(notify(id, uid("TR"), null, GH_KEY));
        Map<String, Object> r = row("appointment_record", "sysAppointmentId", id);
        assertEquals(1, num(r.get("appointStatus")));
        assertTrue(((String) r.get("receptId")).startsWith("R"));
        assertTrue(sent("/gateway/registration/dayPay", "A" + id));
        assertEquals(1, count("service_pay_bill", "outTradeNo", id));
    }

    @Test
    void j26AppointmentCallBack() throws Exception {
        String id = uid("AP");
        insertAppointment(id, 0);
        payCallBackService.appointmentCallBack(notify(id, uid("TR"), null, GH_KEY));
        Map<String, Object> r = row("appointment_record", "sysAppointmentId", id);
        assertEquals(1, num(r.get("appointStatus")));
        assertEquals("支付成功，his挂号确认成功", r.get("remark"));
        assertTrue(((String) r.get("receptId")).startsWith("R"));
        assertTrue(sent("/gateway/registration/pay", "A" + id));
        assertEquals(3, num(row("appointment_payorder", "sysAppointmentId", id).get("orderStatus")));
        assertEquals(1, count("service_pay_bill", "outTradeNo", id));
    }

    @Test
    void j26YbAppointment() throws Exception {
        String id = uid("YA");
        insertAppointment(id, 0);
        payCallBackService.yBappointment(notify(id, uid("TR"), null, GH_KEY));
        Map<String, Object> r = row("appointment_record", "sysAppointmentId", id);
        assertEquals(1, num(r.get("appointStatus")));
        assertTrue(((String) r.get("receptId")).startsWith("R"));
        assertTrue(sent("/gateway/registration/pay", "A" + id));
        assertEquals(1, count("service_pay_bill", "outTradeNo", id));
    }

    @Test
    void j26PayPlatformCallBack() {
        String id = uid("PP");
        String posId = uid("POS");
        insertAppointment(id, 1);
        jdbcTemplate.update("UPDATE appointment_record SET payAccdate = NOW(), payTransationId = ? WHERE sysAppointmentId = ?", "TR" + id, id);
        jdbcTemplate.update("INSERT INTO appointment_payorder (sysAppointmentId, merchantId, dealMoney, orderStatus) VALUES (?, ?, 10.00, 3)", id, posId);
        List<PayPlatformCallBackVoRes> list = payCallBackService.payPlatformCallBack(posId, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        assertEquals(1, list.size());
        assertEquals(id, list.get(0).getSysAppointmentId());
        assertEquals("TR" + id, list.get(0).getPayTransationId());
        assertEquals("0001000101", list.get(0).getPatientCardNo());
    }

    @Test
    void j26OutpatientPaymentCallBack() throws Exception {
        String id = uid("OP");
        String trade = trade(id);
        insertOutpatient(id, "MZ10010001", trade);
        payCallBackService.outpatientPaymentCallBack(notify(id, trade, attach(trade), JF_KEY));
        Map<String, Object> o = row("op_business_order", "outPatientId", id);
        assertEquals(1, num(o.get("status")));
        assertEquals("已支付", o.get("remark"));
        assertTrue(((String) o.get("receiptId")).startsWith("SJ"));
        Map<String, Object> p = row("op_recharge_payment_order", "outPatientId", id);
        assertEquals(1, num(p.get("payStatus")));
        assertEquals(trade, p.get("bankTradeNo"));
        assertDelivered(trade, id);
        assertEquals(1, count("service_pay_bill", "outTradeNo", id));
    }

    @Test
    void j26OutpatientPaymentCallBackByYb() throws Exception {
        String id = uid("OY");
        String trade = trade(id);
        insertOutpatient(id, "MZ10010002", trade);
        jdbcTemplate.update("UPDATE op_business_order SET admIds = 'CF10010002', payInfo = 'YB1|TK1', idCard = '62030219750312001X' WHERE outPatientId = ?", id);
        payCallBackService.outpatientPaymentCallBackByYb(notify(id, trade, attach(trade), JF_KEY));
        Map<String, Object> o = row("op_business_order", "outPatientId", id);
        assertEquals(1, num(o.get("status")));
        assertEquals("已支付", o.get("remark"));
        assertEquals(1, num(row("op_recharge_payment_order", "outPatientId", id).get("payStatus")));
        assertDelivered(trade, id);
        assertEquals(1, count("service_pay_bill", "outTradeNo", id));
    }

    @Test
    void j26OutpatientYbPaymentCallback() throws Exception {
        String id = uid("YB");
        // 医保平台：授权、上传明细、预结算，如门诊医保下单时
        PayAuthNoReqVo auth = new PayAuthNoReqVo();
        auth.setAuthCode(uid("AC"));
        auth.setOpenId("oWxStandIn0001");
        String payAuthNo = medicalService.getPayAuthNo(auth).getBody();
        ExpenseDetailsRequest upload = new ExpenseDetailsRequest();
        upload.setOutPatientId(id);
        upload.setPayAuthNo(payAuthNo);
        upload.setIdNo("62030219750312001X");
        upload.setUserName("王建国");
        BaseMoveResponse<MoveUploadInfoResponse> uploaded = medicalService.uploadExpenseDetails(upload).getBody();
        CreatePayMedicalOrderRequest order = JSON.parseObject(JSON.toJSONString(upload), CreatePayMedicalOrderRequest.class);
        order.setPayOrdId(uploaded.getData().getPayOrdId());
        order.setPayToken(uploaded.getData().getPayToken());
        assertEquals("1", medicalService.medicalInsurancePreSettlement(order).getCode());
        // 回调读取的缓存：医保下单参数、his明细上传出参、his医院流水号
        jedisCluster.setex("ybcx" + id, 600, JSON.toJSONString(order));
        jedisCluster.setex("hisybjfmx" + id, 600, "{\"mdtrtId\":\"MD" + order.getPayOrdId() + "\"}");
        jedisCluster.setex("yylsh" + id, 600, "H" + id);
        insertOutpatient(id, "MZ" + id, null);
        OutpatientYbPaymentCallback cb = new OutpatientYbPaymentCallback();
        cb.setApp_id("APP1");
        cb.setOut_trade_no(id);
        cb.setTrade_no("ALI" + id);
        cb.setTrade_status("TRADE_SUCCESS");
        cb.setTotal_amount("100.00");
        cb.setSign(SignUtil.createSign(SignUtil.getKeyAndValue(cb), JF_KEY));
        payCallBackService.outpatientYbPaymentCallback(cb);
        assertEquals(1, num(row("op_business_order", "outPatientId", id).get("status")));
        assertEquals("ALI" + id, row("op_recharge_payment_order", "outPatientId", id).get("payBillNo"));
        Map<String, Object> h = row("payment_history", "outtradeno", id);
        assertEquals(order.getPayOrdId(), h.get("payordid"));
        assertEquals(0, new BigDecimal("100.00").compareTo((BigDecimal) h.get("totlrefdamt")));
        assertEquals(1, count("service_pay_bill", "outTradeNo", id));
    }

    @Test
    void j26InHospDepositPayCallBack() throws Exception {
        InHospDepositCreateOrderReqVO create = new InHospDepositCreateOrderReqVO();
        create.setInHospNo("ZY20250002");
        create.setRechargeMoney("100");
        create.setUserId("U1002");
        create.setChannelCode("applets");
        String orderSeq = inHospitalService.inHospDepositCreateOrder(create).getOrderSeq();
        InHospDepositPayReqVO pay = new InHospDepositPayReqVO();
        pay.setOrderSeq(orderSeq);
        pay.setOpenId("oWxStandIn0002");
        assertTrue(inHospitalService.InHospDepositPay(pay).isSuccess());
        String trade = (String) row("inpatient_deposit_detail", "orderSeq", orderSeq).get("tradeNo");
        payCallBackService.inHospDepositPayCallBack(notify(orderSeq, trade, attach(trade), ZY_KEY));
        Map<String, Object> d = row("inpatient_deposit_detail", "orderSeq", orderSeq);
        assertEquals(1, num(d.get("status")));
        assertEquals("已支付，his成功确认", d.get("remark"));
        assertTrue(((String) d.get("receiptId")).startsWith("YJ"));
        assertEquals(trade, row("inpatient_payorder", "inpatientDepositId", d.get("id")).get("payBillNo"));
        assertDelivered(trade, orderSeq);
    }

    @Test
    void j26MedicalRecordCopyingPayCallBack() throws Exception {
        String no = uid("MR");
        jdbcTemplate.update("INSERT INTO medical_appointment_info (orderNumber, userId, openId, channelCode, patientName, idCard, phone, inpatientNo,"
                + " packageNo, packageName, orderPayAmount, appointmentMethod, orderStatus) VALUES (?, 'U1001', 'oWxStandIn0001', 'applets', '王建国',"
                + " '62030219750312001X', '13800000001', 'ZY20240001', 'PK1', '病案复印', 20.00, '邮寄', '3')", no);
        assertTrue(medicalAppointmentInfoService.payMedicalAppointment(no).isSuccess());
        String trade = (String) row("medical_appointment_info", "orderNumber", no).get("transactionId");
        payCallBackService.medicalRecordCopyingPayCallBack(notify(no, trade, attach(trade), DR_KEY));
        Map<String, Object> m = row("medical_appointment_info", "orderNumber", no);
        assertEquals("5", m.get("orderStatus"));
        assertEquals("复印完成即将发货,请您注意消息通知", m.get("remarks"));
        assertDelivered(trade, no);
    }

    /** 验签失败：用别的商户密钥签名的通知被拒绝，挂号记录不变，不记支付单 */
    @Test
    void j26BadSignatureRefused() {
        String id = uid("BS");
        insertAppointment(id, 0);
        assertThrows(AppointmentException.class,
                () -> payCallBackService.dayAppointmentCallBack(notify(id, uid("TR"), null, JF_KEY)));
        assertEquals(0, num(row("appointment_record", "sysAppointmentId", id).get("appointStatus")));
        assertEquals(0, count("appointment_payorder", "sysAppointmentId", id));
        assertEquals(0, count("service_pay_bill", "outTradeNo", id));
    }

    // ---------------------------------------------------------------- builders

    static String uid(String prefix) {
        return prefix + System.nanoTime();
    }

    static int num(Object value) {
        return ((Number) value).intValue();
    }

    /** 支付平台的支付通知，按字段签名 */
    static ResponseNotifyRestVo notify(String outTradeNo, String tradeNo, String attach, String key) {
        ResponseNotifyRestVo vo = new ResponseNotifyRestVo();
        vo.setMchId("MCH0001");
        vo.setOutTradeNo(outTradeNo);
        vo.setTradeNo(tradeNo);
        vo.setDealTradeNo("WX" + tradeNo);
        vo.setPayChannel("WECHAT");
        vo.setTotalAmount(new BigDecimal("10.00"));
        vo.setPayTime(new Date());
        vo.setErrCode("SUCCESS");
        vo.setAttach(attach);
        vo.setSign(SignUtil.createSign(SignUtil.getKeyAndValue(vo), key));
        return vo;
    }

    private static String attach(String tradeNo) {
        JSONObject attach = new JSONObject();
        attach.put("tranNo", tradeNo);
        attach.put("payList", Collections.singletonList(Collections.singletonMap("payType", "WECHAT")));
        return attach.toJSONString();
    }

    /** 支付平台的交易单，如业务下单时创建 */
    private String trade(String businessId) {
        FrontRequest<CreateOrderRequest> request = new FrontRequest<>();
        request.setBody(CreateOrderRequest.builder().businessId(businessId).payAmount(new BigDecimal("10.00")).build());
        return paymentCentre.createOrder(request).getBody().getTradeNo();
    }

    private void assertDelivered(String tradeNo, String receiptId) {
        PaymentCentreStandIn.Trade trade = paymentCentre.getTrade(tradeNo);
        assertTrue(trade.isDeliverApplied());
        DeliverNotifyRequest notify = trade.getDeliverNotifies().get(0);
        assertEquals("success", notify.getReceiptStatus());
        assertEquals(receiptId, notify.getReceiptId());
    }

    private boolean sent(String path, String text) {
        return http.received(path).stream().anyMatch(body -> body.contains(text));
    }

    void insertAppointment(String sysAppointmentId, int status) {
        jdbcTemplate.update("INSERT INTO appointment_record (sysAppointmentId, appointmentId, hospitalCode, deptName, docName, scheduleHisId, admDate,"
                + " admTimeRange, userId, patientId, patientName, patientCardNo, channelCode, appointStatus, payAmount) VALUES (?, ?, 'jcszxyy', '心内科', '张明',"
                + " 'SC1', CURDATE(), '08:00-12:00', 'U1001', 'P1001', '王建国', '0001000101', 'applets', ?, '10.00')", sysAppointmentId, "A" + sysAppointmentId, status);
    }

    /** 王建国的门诊缴费订单（待支付）及其支付单；his 就诊 admId 的项目由缴费确认记为已缴（李秀英、赵子轩的就诊留给 J25） */
    private void insertOutpatient(String outPatientId, String admId, String tradeNo) {
        jdbcTemplate.update("INSERT INTO op_business_order (outPatientId, organCode, admId, deptName, patientId, patientName, cardNo, userId, channelCode,"
                + " status, money) VALUES (?, 'jcszxyy', ?, '门诊', 'P1001', '王建国', '0001000101', 'U1001', 'applets', 0, 10.00)", outPatientId, admId);
        jdbcTemplate.update("INSERT INTO op_recharge_payment_order (outPatientId, orderType, dealMoney, bizSysSeq, merchantSeq, userId, payStatus, payBillNo)"
                + " VALUES (?, 1, 10.00, 'WMJF01', 'MCH0001', 'U1001', 0, ?)", outPatientId, tradeNo);
    }

    Map<String, Object> row(String table, String column, Object value) {
        return jdbcTemplate.queryForMap("SELECT * FROM " + table + " WHERE " + column + " = ? ORDER BY id DESC LIMIT 1", value);
    }

    int count(String table, String column, Object value) {
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE " + column + " = ?", Integer.class, value);
    }
}
