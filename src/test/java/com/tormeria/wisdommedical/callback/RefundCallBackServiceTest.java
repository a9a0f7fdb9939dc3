/*
 * Drives each refund callback of RefundCallBackService with a notification built and signed by
 * refund(), then reads the database through row() and count() to check the order, payment and bill
 * rows the callback leaves behind. The tests cover the outpatient, inpatient deposit, appointment
 * and same-day registration callbacks, plus one notification signed with the wrong merchant key.
 * Each test makes its own keys with uid() from System.nanoTime(), so rows from other tests and
 * earlier runs do not match its lookups. row() takes the newest match by id. The HTTP server bean
 * records what the code sends to the his gateway, and sent() and waitSent() search those bodies
 * for the refund number.
 */
package com.tormeria.wisdommedical.callback;

import static com.tormeria.stub.StandInPatients.WANG_JIANGUO;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tormeria.stub.StandInHttpServer;
import com.tormeria.wisdommedical.JobTest;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.pojo.vo.ResponseRefundNotifyRestVo;
import com.tormeria.wisdommedical.service.RefundCallBackService;
import com.tormeria.wisdommedical.util.SignUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * J27 RefundCallBackService: refund notifications as the payment platform sends them, signed with the
 * merchant keys of db/data.sql.
 */
class RefundCallBackServiceTest extends JobTest {

    /**
     * Service under test; each test calls one of its callback methods directly, not through HTTP.
     */
    @Autowired
    private RefundCallBackService refundCallBackService;
    /**
     * Records request bodies per path; sent() and waitSent() read it to prove a notice reached
     * /gateway/refund/notice.
     */
    @Autowired
    private StandInHttpServer http;

    @Test
    void j27OutpatientRefundCallBack() throws Exception {
        // The callback is tested from this state: a paid order whose refund request has been
        // accepted. The assertions below read the rows the callback then writes.
        String id = paidOutpatientOrder(payItems(WANG_JIANGUO.getCardNo(), 0), WANG_JIANGUO.getUserId());
        assertTrue(outpatientPaymentService.outPatientRefund(id).isSuccess());
        // A fresh refund number per run keeps the bill lookup and the duplicate count limited to
        // this test's notification.
        String outRefundNo = uid("ORF");
        // Signed with JF_KEY; j27BadSignatureRefused shows that the same callback refuses a
        // notification signed with another key.
        refundCallBackService.outpatientRefundCallBack(refund(id, outRefundNo, JF_KEY));
        Map<String, Object> o = row("op_business_order", "outPatientId", id);
        assertEquals(3, num(o.get("status")));
        assertEquals("门诊缴费，退款成功", o.get("remark"));
        // row() sorts by id descending, so this is the newest payment-order row for the order,
        // which must be the refund order (orderType 2, payStatus 1).
        Map<String, Object> refundOrder = row("op_recharge_payment_order", "outPatientId", id);
        assertEquals(2, num(refundOrder.get("orderType")));
        assertEquals(1, num(refundOrder.get("payStatus")));
        // The bill is found by the notification's outRefundNo and must carry refundAmount 10.0,
        // the refundMoney set in refund().
        Map<String, Object> bill = row("service_pay_bill", "outRefundNo", outRefundNo);
        assertEquals(2, num(bill.get("billType")));
        assertEquals(10.0, ((Number) bill.get("refundAmount")).doubleValue());
        // the platform sends the same notify again: no second refund bill
        refundCallBackService.outpatientRefundCallBack(refund(id, outRefundNo, JF_KEY));
        // This uses count() rather than row(), because row() returns only the newest match and
        // would hide a duplicate.
        assertEquals(1, count("service_pay_bill", "outRefundNo", outRefundNo));
        // a refund that the platform refuses (already refunded) leaves the order refunded
        assertFalse(outpatientPaymentService.outPatientRefund(id).isSuccess());
        // Status is read again after the refused request to show it stayed at 3.
        assertEquals(3, num(row("op_business_order", "outPatientId", id).get("status")));
    }

    @Test
    void j27InHospitalRefundCallBack() throws Exception {
        // The deposit is inserted directly with status 1 and tradeNo "T"+orderSeq; orderSeq
        // becomes the notification's outTradeNo, which identifies the deposit.
        String orderSeq = uid("RZ");
        jdbcTemplate.update("INSERT INTO inpatient_deposit_detail (orderSeq, organCode, admissionNo, deptName, patientName, cardNo, userId, money,"
                + " tradeNo, status) VALUES (?, 'jcszxyy', 'ZY20250001', '心内科', '王建国', 'ZY20250001', 'U1001', 10.00, ?, 1)", orderSeq, "T" + orderSeq);
        // The generated id links the payorder row inserted next to this deposit.
        long depositId = num(row("inpatient_deposit_detail", "orderSeq", orderSeq).get("id"));
        // 退款渠道为 his：退款后通知 his
        jdbcTemplate.update("INSERT INTO inpatient_payorder (inpatientDepositId, orderType, dealMoney, payStatus, payBillNo, refundType)"
                + " VALUES (?, 1, 10.00, 1, ?, 1)", depositId, "T" + orderSeq);
        // Each callback type is signed in these tests with its own key, matching the merchant keys
        // loaded for the tests.
        String outRefundNo = uid("ZRF");
        refundCallBackService.inHospitalRefundCallBack(refund(orderSeq, outRefundNo, "key-WMZY01-test"));
        Map<String, Object> d = row("inpatient_deposit_detail", "orderSeq", orderSeq);
        assertEquals(3, num(d.get("status")));
        assertEquals("住院预缴费，退款成功", d.get("remark"));
        // The payorder is found through depositId; payStatus 1 shows the refund was recorded
        // against the payment.
        assertEquals(1, num(row("inpatient_payorder", "inpatientDepositId", depositId).get("payStatus")));
        assertEquals(1, count("service_pay_bill", "outRefundNo", outRefundNo));
        // The notice body must contain outRefundNo. This polls because the notice can arrive after
        // the callback returns.
        assertTrue(waitSent("/gateway/refund/notice", outRefundNo));
    }

    @Test
    void j27AppointRefundCallBack() throws Exception {
        String id = uid("RA");
        // The appointment starts at appointStatus 6, and the callback must move it to 7.
        insertAppointment(id, 6);
        String outRefundNo = uid("ARF");
        refundCallBackService.appointRefundCallBack(refund(id, outRefundNo, "key-WMGH01-test"));
        Map<String, Object> r = row("appointment_record", "sysAppointmentId", id);
        assertEquals(7, num(r.get("appointStatus")));
        assertEquals("退款成功", r.get("remark"));
        // returnTransationId takes the notification's refundNo, which refund() builds as
        // "RN"+outRefundNo.
        assertEquals("RN" + outRefundNo, r.get("returnTransationId"));
        Map<String, Object> p = row("appointment_payorder", "sysAppointmentId", id);
        assertEquals(1, num(p.get("refundStatus")));
        assertEquals("退号退款成功", p.get("remark"));
        assertEquals(1, count("service_pay_bill", "outRefundNo", outRefundNo));
        // Checked without waiting, so the notice must already be recorded when
        // appointRefundCallBack returns.
        assertTrue(sent("/gateway/refund/notice", outRefundNo));
    }

    @Test
    void j27DayRegistRefundCallBack() throws Exception {
        String id = uid("RD");
        // Same-day registration starts from appointStatus 4 instead of 6, and ends at 7 like the
        // appointment flow.
        insertAppointment(id, 4);
        String outRefundNo = uid("DRF");
        refundCallBackService.dayRegistRefundCallBack(refund(id, outRefundNo, "key-WMDR01-test"));
        Map<String, Object> r = row("appointment_record", "sysAppointmentId", id);
        assertEquals(7, num(r.get("appointStatus")));
        assertEquals("退款成功", r.get("remark"));
        Map<String, Object> p = row("appointment_payorder", "sysAppointmentId", id);
        assertEquals(1, num(p.get("refundStatus")));
        // Here the refund number is stored in the payorder's refundBillNo, while the appointment
        // flow writes it to the record's returnTransationId.
        assertEquals("RN" + outRefundNo, p.get("refundBillNo"));
        // 当日挂号的退款账单以业务订单号记 outRefundNo
        assertEquals(1, count("service_pay_bill", "outRefundNo", id));
        assertTrue(sent("/gateway/refund/notice", outRefundNo));
    }

    /** 验签失败：用别的商户密钥签名的退款通知被拒绝，订单不变，不记退款账单 */
    @Test
    void j27BadSignatureRefused() throws Exception {
        // Unlike paidOutpatientOrder, this leaves the order at status 0 and payStatus 0, so any
        // change made by the refused callback would show.
        String id = placeOrder(payItems(WANG_JIANGUO.getCardNo(), 0), WANG_JIANGUO.getUserId(), null);
        String outRefundNo = uid("BRF");
        // Signed with the appointment flow's key instead of JF_KEY, so the outpatient callback
        // must throw OutpatientPaymentException.
        assertThrows(OutpatientPaymentException.class,
                () -> refundCallBackService.outpatientRefundCallBack(refund(id, outRefundNo, "key-WMGH01-test")));
        assertEquals(0, num(row("op_business_order", "outPatientId", id).get("status")));
        assertEquals(0, num(row("op_recharge_payment_order", "outPatientId", id).get("payStatus")));
        // Uses count() rather than row(), because queryForMap would throw when no bill exists.
        assertEquals(0, count("service_pay_bill", "outRefundNo", outRefundNo));
    }

    // ---------------------------------------------------------------- builders

    private static String uid(String prefix) {
        // Prefix plus the nanosecond clock, e.g. "ORF" followed by the nanoTime digits, gives a
        // value that no other row in the run shares.
        return prefix + System.nanoTime();
    }

    private static int num(Object value) {
        // Column values arrive as whatever Number subtype the driver maps the column to; going
        // through Number lets each assertion compare them as int.
        return ((Number) value).intValue();
    }

    /** 支付平台的退款通知，按字段签名 */
    private static ResponseRefundNotifyRestVo refund(String outTradeNo, String outRefundNo, String key) {
        // Amounts are all 10.00, to match the 10.00 orders paid or inserted above; the outpatient
        // test expects refundAmount 10.0 from this.
        ResponseRefundNotifyRestVo vo = new ResponseRefundNotifyRestVo();
        vo.setMchId("MCH0001");
        vo.setOutTradeNo(outTradeNo);
        vo.setDealTradeNo("WX" + outTradeNo);
        vo.setOutRefundNo(outRefundNo);
        vo.setRefundNo("RN" + outRefundNo);
        vo.setPayChannel("WECHAT");
        vo.setTotalAmount(new BigDecimal("10.00"));
        vo.setRefundMoney(new BigDecimal("10.00"));
        vo.setRefundTime(new Date());
        vo.setErrCode("SUCCESS");
        // The signature is computed last, over the key/value pairs taken from the fully filled vo
        // with the merchant key passed in. A wrong key here is what the bad-signature test relies
        // on.
        vo.setSign(SignUtil.createSign(SignUtil.getKeyAndValue(vo), key));
        return vo;
    }

    /** 已支付的挂号及其支付单（退款渠道 his） */
    private void insertAppointment(String sysAppointmentId, int status) {
        // The record and its payorder share sysAppointmentId and the payment number "TR"+id
        // (payTransationId and payBillNo); the amount 10.00 matches the notification's
        // refundMoney.
        jdbcTemplate.update("INSERT INTO appointment_record (sysAppointmentId, appointmentId, receptId, hospitalCode, admDate, admTimeRange, userId,"
                + " patientId, patientName, patientCardNo, channelCode, appointStatus, payAmount, payTransationId) VALUES (?, ?, ?, 'jcszxyy', CURDATE(),"
                + " '08:00-12:00', 'U1001', 'P1001', '王建国', '0001000101', 'applets', ?, '10.00', ?)",
                sysAppointmentId, "A" + sysAppointmentId, "R" + sysAppointmentId, status, "TR" + sysAppointmentId);
        // orderStatus 3 and refundChannelCode 1 are fixed; only the record's appointStatus varies
        // by caller.
        jdbcTemplate.update("INSERT INTO appointment_payorder (sysAppointmentId, userId, merchantId, payBillNo, dealMoney, orderStatus, refundChannelCode)"
                + " VALUES (?, 'U1001', 'MCH0001', ?, 10.00, 3, 1)", sysAppointmentId, "TR" + sysAppointmentId);
    }

    private boolean sent(String path, String text) {
        // Matches any recorded body on path that contains text, so outRefundNo only needs to
        // appear somewhere in the notice.
        return http.received(path).stream().anyMatch(body -> body.contains(text));
    }

    /** 异步的 his 通知：最多等 10 秒 */
    private boolean waitSent(String path, String text) throws InterruptedException {
        // Up to 100 checks 100 ms apart, stopping early once found; the final sent() gives the
        // result if the time runs out.
        for (int i = 0; i < 100 && !sent(path, text); i++) {
            Thread.sleep(100);
        }
        return sent(path, text);
    }

    private Map<String, Object> row(String table, String column, Object value) {
        // Newest matching row by id. queryForMap throws when nothing matches, which fails the
        // test.
        return jdbcTemplate.queryForMap("SELECT * FROM " + table + " WHERE " + column + " = ? ORDER BY id DESC LIMIT 1", value);
    }

    private int count(String table, String column, Object value) {
        // Counts every match, so both duplicates and missing rows show up.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE " + column + " = ?", Integer.class, value);
    }
}
