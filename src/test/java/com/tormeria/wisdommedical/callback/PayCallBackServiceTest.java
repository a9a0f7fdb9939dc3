/*
 * Integration tests of PayCallBackService. Each test first sets up an order the way its business
 * flow leaves it, either by direct inserts for registrations or by driving the outpatient,
 * inpatient deposit and record-copying services. It then passes the matching callback a
 * notification built by notify and signed with that business's merchant key. Results are checked
 * in the database through row and count, in the request bodies the HTTP server bean received, in
 * Redis where callbacks read cached data, and in the payment centre bean's deliver notifications.
 * Ids from uid keep runs and tests apart in the shared database.
 */
package com.tormeria.wisdommedical.callback;

import static com.tormeria.stub.StandInPatients.WANG_JIANGUO;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.tormeria.hkdhisfront.payment.DeliverNotifyRequest;
import com.tormeria.stub.PaymentCentreStandIn;
import com.tormeria.stub.StandInHttpServer;
import com.tormeria.wisdommedical.JobTest;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;
import com.tormeria.wisdommedical.model.MedicalRecordPackageEntity;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.OutpatientYbPaymentCallback;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderExtData;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderResponse;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.MedicalRecordReviewReq;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetPayItemRespVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospDepositCreateOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospDepositPayReqVO;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.service.MedicalAppointmentInfoService;
import com.tormeria.wisdommedical.util.SignUtil;

import his.pojo.vo.outpatient.items.GetAdmissionItems;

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

    /**
     * Each business has its own merchant key and each callback verifies with its own key, so a
     * notification signed with another key is refused, as j26BadSignatureRefused shows.
     */
    static final String GH_KEY = "key-WMGH01-test";
    static final String ZY_KEY = "key-WMZY01-test";
    static final String DR_KEY = "key-WMDR01-test";

    @Autowired
    private InHospitalService inHospitalService;
    @Autowired
    private MedicalAppointmentInfoService medicalAppointmentInfoService;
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
        // attach is null here, so getKeyAndValue leaves it out of the signed fields.
        payCallBackService.dayAppointmentCallBack(notify(id, uid("TR"), null, GH_KEY));
        Map<String, Object> r = row("appointment_record", "sysAppointmentId", id);
        assertEquals(1, num(r.get("appointStatus")));
        assertTrue(((String) r.get("receptId")).startsWith("R"));
        // The HIS receipt number also becomes the appointmentId, replacing the "A"-prefixed id
        // that insertAppointment set.
        assertEquals(r.get("receptId"), r.get("appointmentId"));
        assertTrue(sent("/gateway/registration/pay", "A" + id));
        assertTrue(((String) row("appointment_payorder", "sysAppointmentId", id).get("businessByToDay")).contains((String) r.get("receptId")));
        assertEquals(1, count("service_pay_bill", "outTradeNo", id));
    }

    @Test
    void j26NucleicPayCallBack() throws Exception {
        String id = uid("NA");
        String trade = uid("TR");
        insertAppointment(id, 0);
        // The server keeps requests from all earlier tests, so counting the bodies beforehand lets
        // the test pick out the one request this callback sends.
        int before = http.received("/gateway/outpatient/pay").size();
        payCallBackService.nucleicPayCallBack(notify(id, trade, null, GH_KEY));
        assertEquals(1, num(row("appointment_record", "sysAppointmentId", id).get("appointStatus")));
        // the one confirmation this notification sent to HIS, and HIS's answer to it kept on the pay order
        List<String> sent = http.received("/gateway/outpatient/pay");
        assertEquals(before + 1, sent.size());
        // The HIS answer is found in business_result by the transaction id that the request
        // carried. Its data.receiptId must equal the one stored in businessByToDay.
        String transactionId = JSON.parseObject(sent.get(before)).getString("transactionId");
        String answer = jdbcTemplate.queryForObject("SELECT hisResponse FROM business_result WHERE hisRequest LIKE ?",
                String.class, "%" + transactionId + "%");
        Map<String, Object> order = row("appointment_payorder", "sysAppointmentId", id);
        assertEquals(trade, order.get("payBillNo"));
        assertEquals(JSON.parseObject(answer).getJSONObject("data").getString("receiptId"),
                JSON.parseObject((String) order.get("businessByToDay")).getString("receiptId"));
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

        // HIS refuses the registration (card unknown to HIS): the payment is refunded, the registration not marked paid
        String refused = uid("YD");
        insertAppointment(refused, 0);
        jdbcTemplate.update("UPDATE appointment_record SET patientCardNo = '0009999999' WHERE sysAppointmentId = ?", refused);
        // The refusal comes out as AppointmentException, but the asserts below expect the record
        // update and refund to have happened first: status 4, the remark, a /refund body naming
        // the id, and no service_pay_bill row.
        assertThrows(AppointmentException.class, () -> payCallBackService.yBdayAppointment(notify(refused, uid("TR"), null, GH_KEY)));
        Map<String, Object> r2 = row("appointment_record", "sysAppointmentId", refused);
        assertEquals(4, num(r2.get("appointStatus")));
        assertEquals("患者信息有误", r2.get("remark"));
        assertTrue(sent("/refund", refused));
        assertEquals(0, count("service_pay_bill", "outTradeNo", refused));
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
        // After HIS confirms, the pay order is expected to have orderStatus 3, the same value
        // j26PayPlatformCallBack inserts for a settled order.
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
        // payAccdate is set to now so the record falls on today, the date passed below; the pay
        // order's merchantId is the POS id the query filters on.
        jdbcTemplate.update("UPDATE appointment_record SET payAccdate = NOW(), payTransationId = ? WHERE sysAppointmentId = ?", "TR" + id, id);
        jdbcTemplate.update("INSERT INTO appointment_payorder (sysAppointmentId, merchantId, dealMoney, orderStatus) VALUES (?, ?, 10.00, 3)", id, posId);
        // Today's date as yyyy-MM-dd; because posId is new, exactly one row can match.
        List<PayPlatformCallBackVoRes> list = payCallBackService.payPlatformCallBack(posId, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        assertEquals(1, list.size());
        assertEquals(id, list.get(0).getSysAppointmentId());
        assertEquals("TR" + id, list.get(0).getPayTransationId());
        assertEquals("0001000101", list.get(0).getPatientCardNo());
    }

    @Test
    void j26OutpatientPaymentCallBack() throws Exception {
        // paidOutpatientOrder places a self-paid order and sends its signed notification, so the
        // asserts below read the state the callback left.
        String id = paidOutpatientOrder(payItems(WANG_JIANGUO.getCardNo(), 0), WANG_JIANGUO.getUserId());
        String trade = tradeNo(id);
        Map<String, Object> o = row("op_business_order", "outPatientId", id);
        assertEquals(1, num(o.get("status")));
        assertEquals("已支付", o.get("remark"));
        // Receipt prefixes checked in this class: SJ for outpatient payments, YJ for deposits and
        // R for registrations.
        assertTrue(((String) o.get("receiptId")).startsWith("SJ"));
        Map<String, Object> p = row("op_recharge_payment_order", "outPatientId", id);
        assertEquals(1, num(p.get("payStatus")));
        // The payment centre trade number is stored as bankTradeNo.
        assertEquals(trade, p.get("bankTradeNo"));
        assertDelivered(trade, id);
        assertEquals(1, count("service_pay_bill", "outTradeNo", id));
    }

    @Test
    void j26OutpatientPaymentCallBackByYb() throws Exception {
        GetPayItemRespVO items = payItems(WANG_JIANGUO.getCardNo(), 0);
        // ybOrder gets a pay auth number and uploads the expense details; placeOrder then orders
        // with the returned payOrdId and payToken.
        String id = placeOrder(items, WANG_JIANGUO.getUserId(), ybOrder(items.getOutPatientId(), WANG_JIANGUO));
        String trade = tradeNo(id);
        payCallBackService.outpatientPaymentCallBackByYb(notify(id, trade, attach(trade), JF_KEY));
        Map<String, Object> o = row("op_business_order", "outPatientId", id);
        assertEquals(1, num(o.get("status")));
        assertEquals("已支付", o.get("remark"));
        assertEquals(1, num(row("op_recharge_payment_order", "outPatientId", id).get("payStatus")));
        assertDelivered(trade, id);
        assertEquals(1, count("service_pay_bill", "outTradeNo", id));
        // One op_guide row is expected per paid order, and HIS must no longer list the visit as
        // waiting for payment.
        assertEquals(1, count("op_guide", "outPatientId", id));
        assertFalse(pending(items.getAdmId()));
    }

    @Test
    void j26OutpatientYbPaymentCallback() throws Exception {
        // 门诊医保下单：医保平台上传明细、预结算，Back end 下单；患者付清后医保平台结算
        GetPayItemRespVO items = payItems(WANG_JIANGUO.getCardNo(), 0);
        String id = items.getOutPatientId();
        CreatePayMedicalOrderRequest order = ybOrder(id, WANG_JIANGUO);
        // Pre-settlement must answer with code "1" before the order is placed.
        assertEquals("1", medicalService.medicalInsurancePreSettlement(order).getCode());
        placeOrder(items, WANG_JIANGUO.getUserId(), order);
        StandInHttpServer.settleYbOrder(order.getPayOrdId());
        QueryMedicalSettlementOrderResponse settled = settlement(order).getBody().getData();
        // 回调读取的缓存：医保下单参数、his明细上传出参（医保就诊ID）、his医院流水号（所缴的门诊就诊）
        jedisCluster.setex("ybcx" + id, 600, JSON.toJSONString(order));
        // mdtrtId comes from setlinfo inside the settlement's extData JSON.
        String mdtrtId = JSON.parseObject(settled.getExtData(), QueryMedicalSettlementOrderExtData.class).getSetlinfo().getMdtrtId();
        jedisCluster.setex("hisybjfmx" + id, 600, JSON.toJSONString(Collections.singletonMap("mdtrtId", mdtrtId)));
        jedisCluster.setex("yylsh" + id, 600, items.getAdmId());
        OutpatientYbPaymentCallback cb = new OutpatientYbPaymentCallback();
        cb.setApp_id("APP1");
        cb.setOut_trade_no(id);
        cb.setTrade_no("ALI" + id);
        cb.setTrade_status("TRADE_SUCCESS");
        cb.setTotal_amount(items.getAmount());
        // Signed over the callback's own non-empty fields with the outpatient key, the same way
        // notify signs a ResponseNotifyRestVo.
        cb.setSign(SignUtil.createSign(SignUtil.getKeyAndValue(cb), JF_KEY));
        payCallBackService.outpatientYbPaymentCallback(cb);
        assertEquals(1, num(row("op_business_order", "outPatientId", id).get("status")));
        // The callback's trade_no is expected as payBillNo on the payment order.
        assertEquals("ALI" + id, row("op_recharge_payment_order", "outPatientId", id).get("payBillNo"));
        Map<String, Object> h = row("payment_history", "outtradeno", id);
        assertEquals(order.getPayOrdId(), h.get("payordid"));
        // compareTo ignores scale, so 10.0 and 10.00 count as equal, which equals would not do.
        assertEquals(0, settled.getFeeSumamt().compareTo((BigDecimal) h.get("totlrefdamt")));
        assertEquals(1, count("service_pay_bill", "outTradeNo", id));
        assertFalse(pending(items.getAdmId()));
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
        // The trade number is read back from the deposit detail that the pay call wrote.
        String trade = (String) row("inpatient_deposit_detail", "orderSeq", orderSeq).get("tradeNo");
        payCallBackService.inHospDepositPayCallBack(notify(orderSeq, trade, attach(trade), ZY_KEY));
        Map<String, Object> d = row("inpatient_deposit_detail", "orderSeq", orderSeq);
        assertEquals(1, num(d.get("status")));
        assertEquals("已支付，his成功确认", d.get("remark"));
        assertTrue(((String) d.get("receiptId")).startsWith("YJ"));
        // The inpatient pay order is linked through inpatientDepositId, which holds the deposit
        // detail's id.
        assertEquals(trade, row("inpatient_payorder", "inpatientDepositId", d.get("id")).get("payBillNo"));
        assertDelivered(trade, orderSeq);
        // paid: once its cached pay package is gone, the order is not put up for payment again
        jedisCluster.del(orderSeq + "_inhosp_pay");
        // The paid order must not start a new payment.
        assertFalse(inHospitalService.InHospDepositPay(pay).isSuccess());
    }

    @Test
    void j26MedicalRecordCopyingPayCallBack() throws Exception {
        // 病案复印：套餐、下单、审核通过、支付，如用户与管理员所做
        MedicalRecordPackageEntity pack = new MedicalRecordPackageEntity();
        pack.setPackageNo(uid("PK"));
        pack.setPackageName("病案复印");
        pack.setPackagePrice(new BigDecimal("20.00"));
        pack.setPackageStatus("1");
        medicalAppointmentInfoService.instMedicalRecordPackage(pack);
        MedicalAppointmentInfoEntity apply = new MedicalAppointmentInfoEntity();
        apply.setPackageNo(pack.getPackageNo());
        apply.setUserId(WANG_JIANGUO.getUserId());
        apply.setOpenId(WANG_JIANGUO.getOpenId());
        apply.setChannelCode("applets");
        apply.setPatientName("王建国");
        apply.setInpatientNo("ZY20240001");
        apply.setAppointmentMethod("邮寄");
        String no = medicalAppointmentInfoService.createMedicalAppointment(apply);
        MedicalRecordReviewReq review = new MedicalRecordReviewReq();
        review.setOrderNumber(no);
        review.setReviewResult("1");
        // reviewResult "1" approves the application, after which the test expects the payment to
        // start.
        medicalAppointmentInfoService.medicalRecordReview(review);
        assertTrue(medicalAppointmentInfoService.payMedicalAppointment(no).isSuccess());
        String trade = (String) row("medical_appointment_info", "orderNumber", no).get("transactionId");
        payCallBackService.medicalRecordCopyingPayCallBack(notify(no, trade, attach(trade), DR_KEY));
        Map<String, Object> m = row("medical_appointment_info", "orderNumber", no);
        // orderStatus is compared as the string "5" here, not as a number.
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
        // None of the three checks may show a change, so the signature check has to fail before
        // anything is written.
        assertEquals(0, num(row("appointment_record", "sysAppointmentId", id).get("appointStatus")));
        assertEquals(0, count("appointment_payorder", "sysAppointmentId", id));
        assertEquals(0, count("service_pay_bill", "outTradeNo", id));
    }

    // ---------------------------------------------------------------- builders

    static String uid(String prefix) {
        // nanoTime makes each call unique, and the prefix shows which test wrote a row.
        return prefix + System.nanoTime();
    }

    static int num(Object value) {
        // JDBC may return an integer column as Integer, Long or another Number type, so values are
        // compared through intValue.
        return ((Number) value).intValue();
    }

    private void assertDelivered(String tradeNo, String receiptId) {
        // The first deliver notification for the trade must report success and carry the business
        // order number as its receipt id.
        PaymentCentreStandIn.Trade trade = paymentCentre.getTrade(tradeNo);
        assertTrue(trade.isDeliverApplied());
        DeliverNotifyRequest notify = trade.getDeliverNotifies().get(0);
        assertEquals("success", notify.getReceiptStatus());
        assertEquals(receiptId, notify.getReceiptId());
    }

    private boolean sent(String path, String text) {
        // A substring match on any body received on the path.
        return http.received(path).stream().anyMatch(body -> body.contains(text));
    }

    void insertAppointment(String sysAppointmentId, int status) {
        // Every registration inserted here is for card 0001000101 and today, with amount 10.00 and
        // appointmentId "A" plus the id, the form the HIS requests are matched by.
        jdbcTemplate.update("INSERT INTO appointment_record (sysAppointmentId, appointmentId, hospitalCode, deptName, docName, scheduleHisId, admDate,"
                + " admTimeRange, userId, patientId, patientName, patientCardNo, channelCode, appointStatus, payAmount) VALUES (?, ?, 'jcszxyy', '心内科', '张明',"
                + " 'SC1', CURDATE(), '08:00-12:00', 'U1001', 'P1001', '王建国', '0001000101', 'applets', ?, '10.00')", sysAppointmentId, "A" + sysAppointmentId, status);
    }

    /** whether HIS still lists the visit among those waiting for payment */
    private boolean pending(String admId) throws Exception {
        List<GetAdmissionItems> list = visitsToPay(WANG_JIANGUO.getCardNo());
        // A null list means HIS lists no visits waiting, which counts as not pending.
        return list != null && list.stream().anyMatch(visit -> admId.equals(visit.getAdmId()));
    }

    Map<String, Object> row(String table, String column, Object value) {
        // Returns the newest matching row by id. queryForMap throws when no row matches, so a
        // missing row fails the test instead of giving null.
        return jdbcTemplate.queryForMap("SELECT * FROM " + table + " WHERE " + column + " = ? ORDER BY id DESC LIMIT 1", value);
    }

    int count(String table, String column, Object value) {
        // Counts all matching rows, so 0 confirms that nothing was written and 1 rules out
        // duplicates.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE " + column + " = ?", Integer.class, value);
    }
}
