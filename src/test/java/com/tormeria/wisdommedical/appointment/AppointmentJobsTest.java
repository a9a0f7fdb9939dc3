/*
 * Integration tests of registration handling. Each test inserts its own appointment_record rows
 * with unique ids through JDBC, then drives either the RabbitMQ delay senders or
 * AppointmentService directly. It then checks the row through JdbcTemplate and the request bodies
 * that the standIn server received on its gateway paths. The HIS appointment id is always "A" plus
 * the record id, and hisCancelled and the pay check find the request meant for one record by that
 * id.
 */
package com.tormeria.wisdommedical.appointment;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.tormeria.stub.StandInHttpServer;
import com.tormeria.wisdommedical.JobTest;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.RabbitMqUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * J19 (unpaid registrations cancelled from the delayed queue) and J31 (AppointmentService), for 王建国
 * (card 0001000101, patient P1001, user U1001); the HIS gateway is the HTTP stand-in.
 */
class AppointmentJobsTest extends JobTest {

    @Autowired
    private AppointmentService appointmentService;
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private AppointmentPayorderMapper appointmentPayorderMapper;
    @Autowired
    private RabbitTemplate rabbitTemplate;
    @Autowired
    private StandInHttpServer standIn;

    /** a registration of 王建国 in appointStatus status, on card cardNo; returns its sysAppointmentId */
    private String insertRecord(int status, String cardNo) {
        // System.nanoTime gives a different id on each call, so rows from different tests in the
        // shared database do not collide.
        String id = "T5GH" + System.nanoTime();
        jdbcTemplate.update("INSERT INTO appointment_record (sysAppointmentId, appointmentId, hospitalCode, deptName,"
                        + " docName, scheduleHisId, admDate, admTimeRange, userId, patientId, patientName, patientCardNo,"
                        + " patientIdCard, channelCode, appointStatus, payAmount, payChannelCode)"
                        + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                id, "A" + id, "jcszxyy", "内科", "张三", "S1001", "2030-01-02", "08:00-08:30", "U1001", "P1001",
                "王建国", cardNo, "62030219750312001X", "applets", status, "12.00", "WXPAY");
        return id;
    }

    private Integer status(String sysAppointmentId) {
        return jdbcTemplate.queryForObject("SELECT appointStatus FROM appointment_record WHERE sysAppointmentId = ?",
                Integer.class, sysAppointmentId);
    }

    /** polls up to 10 s until the record has the status */
    private boolean awaitStatus(String sysAppointmentId, int expected) throws InterruptedException {
        // Checks up to 100 times with 100 ms sleeps, about 10 s in all, because the queue consumer
        // updates the row on another thread. The final read decides the result even after a
        // timeout, and a missing row makes status throw instead of returning null.
        for (int i = 0; i < 100 && status(sysAppointmentId) != expected; i++) {
            Thread.sleep(100);
        }
        return status(sysAppointmentId) == expected;
    }

    private boolean hisCancelled(String sysAppointmentId) {
        // Searches every body received on the cancel path for the record's appointmentId, which is
        // "A" plus its id.
        return standIn.received("/gateway/registration/cancel").stream().anyMatch(b -> b.contains("A" + sysAppointmentId));
    }

    private static String delayedMsg(String sysAppointmentId) {
        return JSON.toJSONString(Collections.singletonMap("sysAppointmentId", sysAppointmentId));
    }

    /** Only a record still waiting for payment is cancelled, and HIS told; a paid one is left alone. */
    @Test
    void j19OnlyWaitingRecordIsCancelled() throws Exception {
        String paid = insertRecord(1, "0001000101");
        String waiting = insertRecord(0, "0001000101");
        // Both records are queued, one through each sender, so the consumer sees a status-1 record
        // and a status-0 record.
        RabbitMqUtils.senderDelayedOrder(rabbitTemplate, delayedMsg(paid), 1000);
        RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, delayedMsg(waiting));

        assertThat(awaitStatus(waiting, 3)).as("record cancelled").isTrue();
        assertThat(hisCancelled(waiting)).as("HIS told").isTrue();
        // Checked after the wait above: the paid record must still have status 1 and must never
        // have been sent to HIS for cancelling.
        assertThat(status(paid)).isEqualTo(1);
        assertThat(hisCancelled(paid)).isFalse();
    }

    @Test
    void j31CancelAppointment() throws Exception {
        String id = insertRecord(0, "0001000101");
        CancelAppointmentVoReq req = new CancelAppointmentVoReq();
        req.setHospitalCode("jcszxyy");
        req.setChannelName("applets");
        req.setSysAppointmentId(id);
        // The expected outcome is status 3, remark "已取消" and a cancel request to HIS.
        appointmentService.cancelAppointment(req);

        Map<String, Object> row = jdbcTemplate.queryForMap(
                "SELECT appointStatus, remark FROM appointment_record WHERE sysAppointmentId = ?", id);
        assertThat(row.get("appointStatus")).isEqualTo(3);
        assertThat(row.get("remark")).isEqualTo("已取消");
        assertThat(hisCancelled(id)).isTrue();
    }

    /** the card's registrations, the newest first; another card's are not listed */
    @Test
    void j31MyRegistrationList() {
        // A new card number keeps rows from other tests out of the list, so containsExactly can
        // check every entry.
        String cardNo = "T5C" + System.nanoTime();
        String older = insertRecord(0, cardNo);
        String newer = insertRecord(1, cardNo);
        String other = insertRecord(0, "0001000101");
        for (String id : new String[] {older, newer, other}) {
            // insertRecord gives every row userId U1001, so each is rewritten to "U" plus its id
            // to tell the listed entries apart.
            jdbcTemplate.update("UPDATE appointment_record SET userId = ? WHERE sysAppointmentId = ?", "U" + id, id);
        }

        List<AppointmentRecordVo> list = appointmentService.getMyRegistrationList(cardNo);
        // newer was inserted after older and must come first; the row on the other card must not
        // appear.
        assertThat(list).extracting(AppointmentRecordVo::getUserId).containsExactly("U" + newer, "U" + older);
    }

    @Test
    void j31PayAppointmentPayToHis() throws Exception {
        String id = insertRecord(0, "0001000101");
        // A pay order with orderStatus 1 has to exist before payAppointmentPayToHis runs, because
        // the mapper reads it back below.
        jdbcTemplate.update("INSERT INTO appointment_payorder (sysAppointmentId, dealMoney, orderStatus) VALUES (?,?,?)",
                id, 12.00, 1);
        ResponseNotifyRestVo notify = new ResponseNotifyRestVo();
        notify.setOutTradeNo(id);
        notify.setTradeNo("TN" + id);
        notify.setPayTime(new Date());

        appointmentService.payAppointmentPayToHis(appointmentRecordMapper.selectBySysAppointId(id), notify,
                appointmentPayorderMapper.selectBySysAppointmentId(id));

        Map<String, Object> record = jdbcTemplate.queryForMap(
                "SELECT appointStatus, receptId, admAddress FROM appointment_record WHERE sysAppointmentId = ?", id);
        assertThat(record.get("appointStatus")).isEqualTo(1);
        assertThat((String) record.get("receptId")).startsWith("R");
        assertThat((String) record.get("admAddress")).startsWith("门诊楼二层");
        AppointmentPayorderEntity order = appointmentPayorderMapper.selectBySysAppointmentId(id);
        assertThat(order.getUserId()).isEqualTo("U1001");
        // The test expects userId U1001 and paymentSeq WXPAY, the values insertRecord put on the
        // registration.
        assertThat(order.getPaymentSeq()).isEqualTo("WXPAY");
        assertThat(order.getBusinessByToDay()).contains((String) record.get("receptId"));
        // The pay request to HIS must carry both the appointment id and the platform trade number.
        assertThat(standIn.received("/gateway/registration/pay")).anyMatch(b -> b.contains("A" + id) && b.contains("TN" + id));
    }
}
