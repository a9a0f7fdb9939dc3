/*
 * Checks what PushService sends when each of its push methods is called with an appointment row,
 * an outpatient order, an order number, a follow-up VO or an admission request. After each call,
 * the test polls the standIn server for a body received at the Alipay medical push path or at
 * /push/subscribe. It parses that body with fastjson and checks the openId, client code, template
 * code and the value of each data field. The count taken by subscribes() before a call, together
 * with text that only this run produces (ids built from System.nanoTime), lets pushed() tell a new
 * push from earlier ones.
 */
package com.tormeria.wisdommedical.push;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.stub.StandInHttpServer;
import com.tormeria.wisdommedical.JobTest;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.HospitalAppointmentEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.pojo.vo.reqvo.AfterConsultationVo;
import com.tormeria.wisdommedical.service.PushService;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * J28 PushService: what the Alipay medical push and the push centre's mini program subscribe messages
 * (/push/subscribe at the HTTP stand-in) receive; 王建国's user U1001 has openId oWxStandIn0001 at the user centre.
 */
class PushServiceJobsTest extends JobTest {

    /**
     * Every subscribe push for user U1001 is expected to carry this openId.
     */
    private static final String OPEN_ID = "oWxStandIn0001";
    /** client code the stand-in's push config gives the app wisdommedical */
    private static final String WX_CLIENT = "WX_WISDOMMEDICAL";

    @Autowired
    private PushService pushService;
    @Autowired
    private StandInHttpServer standIn;
    /**
     * The Alipay success push reads its authCode from this Redis under the key
     * "<sysAppointmentId>_authCode", so the test writes that key before calling the service.
     */
    @Autowired
    private StringRedisTemplate redisTemplate;
    /**
     * Reads an inserted row back by sysAppointmentId, so that the cancel and inspection pushes
     * receive a fully filled entity.
     */
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    /** the first body path received after the first `before` ones that contains every part, waiting up to 10 s */
    private JSONObject pushed(String path, int before, String... parts) throws InterruptedException {
        // There are 100 rounds with a 100 ms sleep each, which gives the 10 s limit. Each round
        // reads the whole received list again, because bodies keep arriving while the test waits.
        for (int i = 0; i < 100; i++) {
            List<String> bodies = standIn.received(path);
            // Math.min keeps subList in range when fewer bodies exist than `before`. For example,
            // before 5 with 3 bodies gives subList(3,3), which is empty, so polling goes on
            // instead of throwing.
            for (String body : bodies.subList(Math.min(before, bodies.size()), bodies.size())) {
                // Matching is plain substring search on the raw body text, and every part must
                // appear. Only the body that matches is parsed.
                if (List.of(parts).stream().allMatch(body::contains)) {
                    return JSON.parseObject(body);
                }
            }
            Thread.sleep(100);
        }
        // fail throws an AssertionError. The return only satisfies the compiler, because fail is
        // generic in its return type.
        return fail("no push to " + path + " with " + List.of(parts));
    }

    /**
     * Tests pass this count as `before`, so that only bodies received after the call are searched.
     */
    private int subscribes() {
        return standIn.received("/push/subscribe").size();
    }

    /**
     * Reads data.<field>.value. If the field is missing, getJSONObject gives null and getString
     * throws, which fails the test.
     */
    private static String value(JSONObject push, String field) {
        return push.getJSONObject("data").getJSONObject(field).getString("value");
    }

    /**
     * Inserts an appointment row for user U1001 with department NK01, date 2030-01-02 and slot
     * "08:00-08:30". The id is "T5GH" plus nanoTime, so each run gets its own row.
     */
    private String insertRecord() {
        String id = "T5GH" + System.nanoTime();
        jdbcTemplate.update("INSERT INTO appointment_record (sysAppointmentId, appointmentId, appointmentNo, deptCode,"
                        + " deptName, docCode, docName, scheduleLevelName, admDate, admTimeRange, userId, patientName,"
                        + " patientCardNo, patientIdCard, channelCode, appointStatus) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                id, "A" + id, "7", "NK01", "内科", "D01", "张三", "1", "2030-01-02", "08:00-08:30", "U1001", "王建国",
                "0001000101", "62030219750312001X", "applets", 1);
        return id;
    }

    @Test
    void j28AppointmentPushes() throws Exception {
        String id = insertRecord();
        AppointmentRecordEntity record = new AppointmentRecordEntity();
        record.setSysAppointmentId(id);
        // This must be set before the push, because the Alipay body must carry "AUTH" + id as its
        // authCode.
        redisTemplate.opsForValue().set(id + "_authCode", "AUTH" + id);
        int before = subscribes();
        // The entity holds only the sysAppointmentId. The department, time and patient checked
        // below come from the inserted row.
        pushService.appointmentSuccessMsgPush(record);
        // The `before` value is 0 here because the id alone already singles out this run's body.
        JSONObject alipay = pushed("/alipay/medical/push", 0, id);
        assertThat(alipay.getString("authCode")).isEqualTo("AUTH" + id);
        // The time is the end of the slot: "08:00-08:30" on 2030-01-02 becomes "2030-01-02
        // 08:30:00".
        assertThat(alipay.getString("scheduledTime")).isEqualTo("2030-01-02 08:30:00");
        assertThat(alipay.getString("merchantOrderStatus")).isEqualTo("book_successfully");
        assertThat(alipay.getString("patient")).isEqualTo("王建国");
        // the mini program registration's own success message, built from the record read back
        JSONObject success = pushed("/push/subscribe", before, "treatment_warn", "id=" + id);
        assertThat(success.getString("openId")).isEqualTo(OPEN_ID);
        assertThat(value(success, "就诊科室")).isEqualTo("内科");
        // The success message uses the same slot end as the Alipay push, but without seconds.
        assertThat(value(success, "就诊时间")).isEqualTo("2030-01-02 08:30");

        AppointmentRecordEntity row = appointmentRecordMapper.selectBySysAppointId(id);
        before = subscribes();
        // The cancel push is given the full row read back above.
        pushService.appointmentCancelMsgPush(row);
        // The cancel message is recognised by its page text, which holds the id and credNo, the
        // patient's ID card number.
        JSONObject cancel = pushed("/push/subscribe", before, "id=" + id + "&credNo=62030219750312001X");
        assertThat(cancel.getString("openId")).isEqualTo(OPEN_ID);
        assertThat(cancel.getString("clientCode")).isEqualTo(WX_CLIENT);
        // Unlike the success message, the cancel message shows the slot start (08:00) in the 年月日
        // form.
        assertThat(value(cancel, "就诊时间")).isEqualTo("2030年01月02日 08:00:00");
        assertThat(value(cancel, "提示说明")).isEqualTo("您的挂号已取消");

        before = subscribes();
        pushService.inspectionNoticeMsgPush(row);
        JSONObject inspection = pushed("/push/subscribe", before, "electronicReport");
        // The inspection notice uses the appointment_reminder template.
        assertThat(inspection.getString("templateCode")).isEqualTo("appointment_reminder");
        // The notice names the department 检验科, not the row's 内科, and shows only the date.
        assertThat(value(inspection, "就诊科室")).isEqualTo("检验科");
        assertThat(value(inspection, "就诊时间")).isEqualTo("2030年01月02日");
    }

    @Test
    void j28OutpatientPaidPush() throws Exception {
        OpBusinessOrderEntity order = new OpBusinessOrderEntity();
        order.setUserId("U1001");
        order.setPatientName("王建国");
        order.setCardNo("0001000101");
        // The receipt id is unique per run and must come back unchanged as the order number.
        order.setReceiptId("SJ" + System.nanoTime());
        order.setMoney(new BigDecimal("12.50"));
        int before = subscribes();
        pushService.outPatientSuccessMsgPush(order, "2030-01-02 10:00:00");

        JSONObject push = pushed("/push/subscribe", before, "pay_success_notify");
        assertThat(push.getString("openId")).isEqualTo(OPEN_ID);
        // The data keys start with "*" and end with a space. The money value 12.50 is sent as
        // "￥12.50元".
        assertThat(value(push, "*缴费金额 ")).isEqualTo("￥12.50元");
        // The paid-time argument appears as given.
        assertThat(value(push, "*缴费日期 ")).isEqualTo("2030-01-02 10:00:00");
        assertThat(value(push, "*订单号 ")).isEqualTo(order.getReceiptId());
    }

    @Test
    void j28MedicalRecordPaymentPush() throws Exception {
        String orderNumber = "T5BA" + System.nanoTime();
        // The payment push is built from this medical_appointment_info row, found by orderNumber;
        // the row is inserted with orderStatus "2".
        jdbcTemplate.update("INSERT INTO medical_appointment_info (orderNumber, userId, openId, channelCode, patientName,"
                        + " orderPayAmount, appointmentMethod, addressee, addresseePhone, expressNumber, orderStatus)"
                        + " VALUES (?,?,?,?,?,?,?,?,?,?,?)",
                orderNumber, "U1001", OPEN_ID, "applets", "王建国", 20.00, "邮寄", "王建国", "13800000001", "SF" + orderNumber, "2");
        String page = "orderNumber=" + orderNumber;

        pushService.medicalRecordPaymentPush(orderNumber);
        // The orderNumber is unique, so every body can be searched, and `before` is 0.
        JSONObject paid = pushed("/push/subscribe", 0, page, "medical_record_payment");
        // An orderPayAmount of 20.00 is sent as the text "20.00".
        assertThat(value(paid, "待支付金额")).isEqualTo("20.00");
        assertThat(value(paid, "温馨提示")).isEqualTo("病案复印申请已通过,请尽快支付");
    }

    @Test
    void j28AfterConsultationPush() throws Exception {
        AfterConsultationVo vo = new AfterConsultationVo();
        vo.setType(1);
        vo.setCardNo("0001000101");
        vo.setPatientName("王建国");
        vo.setDeptName("内科");
        vo.setDocName("张三");
        vo.setTime("2030-01-02 09:00:00");
        // A unique URL per run serves as the match key for this push.
        vo.setUrl("https://example.org/fz/T5" + System.nanoTime());
        pushService.pushAfterConsultation(vo);

        JSONObject push = pushed("/push/subscribe", 0, vo.getUrl());
        assertThat(push.getString("openId")).isEqualTo(OPEN_ID);
        // The doctor's name is sent with 医生 appended, and the 09:00 time is reduced to its date.
        assertThat(value(push, "预约医生")).isEqualTo("张三医生");
        assertThat(value(push, "就诊时间")).isEqualTo("2030年01月02日");
    }

    @Test
    void j28HospitalAppointmentPushes() throws Exception {
        HospitalAppointmentEntity appointment = new HospitalAppointmentEntity();
        appointment.setUserId("U1001");
        appointment.setChannelCode("applets");
        appointment.setPatientName("王建国");
        appointment.setDeptName("心内科");
        appointment.setExpectHospitalTime("2030-01-05");
        appointment.setInHospitalTime("2030-01-06");

        // One count serves all three calls, because each search is also narrowed by its template
        // code and the openId.
        int before = subscribes();
        pushService.hospitalAppointmentSuccess(appointment);
        // The success notice reports inHospitalTime (2030-01-06) under a label with a trailing
        // space.
        assertThat(value(pushed("/push/subscribe", before, "notice_success_admission", OPEN_ID), "入院时间 "))
                .isEqualTo("2030-01-06");
        pushService.hospitalAppointmentFailure(appointment);
        // The failure notice reports expectHospitalTime (2030-01-05) instead.
        assertThat(value(pushed("/push/subscribe", before, "notice_failure_admission", OPEN_ID), "预约时间 "))
                .isEqualTo("2030-01-05");
        pushService.hospitalAppointmentCancel(appointment);
        // The cancel notice carries a fixed reminder text.
        assertThat(value(pushed("/push/subscribe", before, "notice_cancel_admission", OPEN_ID), "温馨提示 "))
                .isEqualTo("您的入院申请已取消，可重新进行入院申请。");
    }
}
