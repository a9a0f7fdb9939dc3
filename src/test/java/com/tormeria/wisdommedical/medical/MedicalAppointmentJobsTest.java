/*
 * Exercises the medical record copy endpoints through MockMvc, plus the delayed order-number
 * message. Each test inserts its own package or order rows with JDBC, keyed by System.nanoTime(),
 * calls an endpoint through call(), and reads the order or package row back. call() parses the
 * UTF-8 body as JSON with code, msg and data. Orders are inserted directly at the orderStatus each
 * endpoint needs (1, 3, 5, 6, 7), so each test checks a single transition rather than walking
 * through the whole flow. Subscription pushes and payment requests are checked through the
 * recording HTTP server and PaymentCentreStandIn.
 */
package com.tormeria.wisdommedical.medical;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.stub.PaymentCentreStandIn;
import com.tormeria.stub.StandInHttpServer;
import com.tormeria.wisdommedical.JobTest;
import com.tormeria.wisdommedical.service.MedicalAppointmentInfoService;
import com.tormeria.wisdommedical.util.MedicalRecordAppointmentMqUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * 病案复印 J1-J13 (MedicalAppointmentController) and J21 (the order timeout message).
 */
class MedicalAppointmentJobsTest extends JobTest {

    /**
     * Base path of the controller; every endpoint called below is relative to it.
     */
    private static final String URL = "/api/v1/medicalAppointment";

    @Autowired
    private MedicalAppointmentInfoService medicalAppointmentInfoService;
    /**
     * Used only by j21 to send the delayed order-number message.
     */
    @Autowired
    private MedicalRecordAppointmentMqUtil medicalRecordAppointmentMqUtil;
    @Autowired
    private RabbitTemplate rabbitTemplate;
    @Autowired
    private StandInHttpServer standInHttpServer;
    /**
     * Keeps the trades created for orders; j5 reads the tradeNo and prepay id from it.
     */
    @Autowired
    private PaymentCentreStandIn paymentCentreStandIn;

    @Test
    void j1CreateMedicalAppointment() throws Exception {
        // An online package (status 1) priced at 12.50; the created order must copy its name and
        // price.
        String packageNo = insertPackage("1");
        JSONObject res = call(post(URL + "/createMedicalAppointment").contentType(MediaType.APPLICATION_JSON)
                .content("{\"packageNo\":\"" + packageNo + "\",\"patientName\":\"张三\",\"openId\":\"o-j1\",\"appointmentMethod\":\"邮寄\"}"));
        assertThat(res.getString("code")).isEqualTo("1");
        // data holds the new order number, which is used to read the row.
        Map<String, Object> row = order(res.getString("data"));
        assertThat(row.get("orderStatus")).isEqualTo("1");
        assertThat(row.get("packageName")).isEqualTo("病案套餐" + packageNo);
        // Compared as text so the decimal scale shows: "12.50", not "12.5".
        assertThat(row.get("orderPayAmount").toString()).isEqualTo("12.50");
    }

    @Test
    void j1UnknownPackageIsRefused() throws Exception {
        // "NOPE" plus the clock gives a package number that no insert uses.
        JSONObject res = call(post(URL + "/createMedicalAppointment").contentType(MediaType.APPLICATION_JSON)
                .content("{\"packageNo\":\"NOPE" + System.nanoTime() + "\",\"patientName\":\"张三\"}"));
        assertThat(res.getString("code")).isEqualTo("0");
        assertThat(res.getString("msg")).isEqualTo("当前病案套餐编号有误,请检查当前套餐是否存在");
    }

    @Test
    void j2GetOrderList() throws Exception {
        // A fresh openId per run means the list holds only the two orders inserted here, so total
        // must be exactly 2.
        String openId = "o-j2-" + System.nanoTime();
        String first = insertOrder("1", "邮寄", openId);
        String second = insertOrder("3", "自取", openId);
        JSONObject res = call(post(URL + "/getOrderList").contentType(MediaType.APPLICATION_JSON)
                .content("{\"openId\":\"" + openId + "\"}"));
        assertThat(res.getJSONObject("data").getLong("total")).isEqualTo(2L);
        assertThat(res.getJSONObject("data").getJSONArray("list").toJavaList(JSONObject.class))
                .extracting(o -> o.getString("orderNumber")).containsExactlyInAnyOrder(first, second);
        // newest first, a page of one: the second page holds the older order
        jdbcTemplate.update("UPDATE medical_appointment_info SET createTime = NOW() - INTERVAL 1 HOUR WHERE orderNumber = ?", first);
        // pageNum 2 with pageSize 1 skips the newer second order and leaves only first, while
        // total still counts both.
        JSONObject page = call(post(URL + "/getOrderList").contentType(MediaType.APPLICATION_JSON)
                .content("{\"openId\":\"" + openId + "\",\"pageNum\":2,\"pageSize\":1}"));
        assertThat(page.getJSONObject("data").getLong("total")).isEqualTo(2L);
        assertThat(page.getJSONObject("data").getJSONArray("list").toJavaList(JSONObject.class))
                .extracting(o -> o.getString("orderNumber")).containsExactly(first);
    }

    @Test
    void j3GetOrderDetails() throws Exception {
        String orderNumber = insertOrder("1", "邮寄", "o-j3");
        // patientName comes from the inserted row, where insertOrder sets it for every order.
        JSONObject res = call(get(URL + "/getOrderDetails").param("orderNumber", orderNumber));
        assertThat(res.getJSONObject("data").getString("orderNumber")).isEqualTo(orderNumber);
        assertThat(res.getJSONObject("data").getString("patientName")).isEqualTo("李四");
    }

    @Test
    void j4MedicalRecordReview() throws Exception {
        String passed = insertOrder("1", "邮寄", "o-j4");
        // Result 1 moves the order from 1 to 3; result 0 moves it to 2 and stores the remark. Both
        // return the same data text.
        assertThat(review(passed, "1").getString("data")).isEqualTo("审核成功");
        assertThat(order(passed).get("orderStatus")).isEqualTo("3");

        String failed = insertOrder("1", "邮寄", "o-j4");
        assertThat(review(failed, "0").getString("data")).isEqualTo("审核成功");
        assertThat(order(failed).get("orderStatus")).isEqualTo("2");
        assertThat(order(failed).get("reviewRemarks")).isEqualTo("资料不全");
        // Only the failed review is checked for a push; pushFor finds it by the order number at
        // the end of the page field.
        JSONObject push = pushFor(failed);
        assertThat(push.getString("templateCode")).isEqualTo("medical_record_failed");
        assertThat(push.getString("openId")).isEqualTo("o-j4");
        assertThat(push.getJSONObject("data").getJSONObject("审核结果").getString("value")).isEqualTo("审核失败");
    }

    @Test
    void j5PayMedicalAppointment() throws Exception {
        // Status 3, the state after a passed review, is where payment starts.
        String orderNumber = insertOrder("3", "邮寄", "o-j5");
        JSONObject res = call(post(URL + "/payMedicalAppointment").param("orderNumber", orderNumber));
        assertThat(res.getString("code")).isEqualTo("1");
        JSONObject payPackage = JSON.parseObject(res.getString("data"));
        // The payment centre keeps the trade under the order number; its tradeNo must also be
        // stored on the order.
        String tradeNo = paymentCentreStandIn.getTradeNo(orderNumber);
        assertThat(payPackage.getString("appId")).isEqualTo(PaymentCentreStandIn.APP_ID);
        // packageValue must be "prepay_id=" followed by that trade's prepay id.
        assertThat(payPackage.getString("packageValue"))
                .isEqualTo("prepay_id=" + paymentCentreStandIn.getTrade(tradeNo).getPrepayId());
        assertThat(order(orderNumber).get("transactionId")).isEqualTo(tradeNo);
    }

    @Test
    void j6MedicalRecordsPaidSuccessfully() {
        String orderNumber = insertOrder("3", "邮寄", "o-j6");
        // Called on the service directly, as a payment notice would be; the order must move from 3
        // to 5 with the given transaction id and a pay time.
        medicalAppointmentInfoService.medicalRecordsPaidSuccessfully(orderNumber, "TX" + orderNumber);
        Map<String, Object> row = order(orderNumber);
        assertThat(row.get("transactionId")).isEqualTo("TX" + orderNumber);
        assertThat(row.get("payTime")).isNotNull();
        assertThat(row.get("orderStatus")).isEqualTo("5");
    }

    @Test
    void j7MedicalRecordsSent() throws Exception {
        String orderNumber = insertOrder("5", "邮寄", "o-j7");
        // Shipping from status 5 must move the order to 6, store expressNumber and send a delivery
        // push that carries it.
        JSONObject res = call(get(URL + "/medicalRecordsSent").param("express", "顺丰")
                .param("expressNumber", "SF" + orderNumber).param("orderNumber", orderNumber));
        assertThat(res.getString("data")).isEqualTo("病案已发货");
        assertThat(order(orderNumber).get("orderStatus")).isEqualTo("6");
        assertThat(order(orderNumber).get("expressNumber")).isEqualTo("SF" + orderNumber);
        JSONObject push = pushFor(orderNumber);
        assertThat(push.getString("templateCode")).isEqualTo("medical_record_delivery");
        assertThat(push.getJSONObject("data").getJSONObject("物流单号").getString("value")).isEqualTo("SF" + orderNumber);
    }

    @Test
    void j8ConfirmPickup() throws Exception {
        String orderNumber = insertOrder("6", "邮寄", "o-j8");
        // Pickup confirmation starts from status 6 and must end at 8.
        JSONObject res = call(get(URL + "/confirmPickup").param("orderNumber", orderNumber));
        assertThat(res.getString("data")).isEqualTo("取件成功");
        assertThat(order(orderNumber).get("orderStatus")).isEqualTo("8");
    }

    @Test
    void j9CancelOrder() throws Exception {
        String orderNumber = insertOrder("1", "邮寄", "o-j9");
        // Cancelling a status-1 order must set status 9.
        JSONObject res = call(post(URL + "/cancelOrder").param("orderNumber", orderNumber));
        assertThat(res.getString("data")).isEqualTo("订单已取消");
        assertThat(order(orderNumber).get("orderStatus")).isEqualTo("9");
    }

    @Test
    void j10PustNote() throws Exception {
        String orderNumber = insertOrder("7", "自取", "o-j10");
        // The push must go to the openId on the inpatient check record whose inHospNo equals the
        // order's inpatientNo, not to the order's own openId o-j10.
        String openId = "o-j10-" + orderNumber;
        jdbcTemplate.update("INSERT INTO inpatient_check_record (openId, inHospNo) VALUES (?, ?)", openId, "ZY" + orderNumber);
        JSONObject res = call(post(URL + "/pustNote").param("orderNumber", orderNumber));
        assertThat(res.getString("data")).isEqualTo("推送成功");
        // singleElement checks that exactly one push went to that openId, and its 提示说明 value must
        // be the order's remarks.
        assertThat(standInHttpServer.received("/push/subscribe")).map(JSON::parseObject)
                .filteredOn(p -> openId.equals(p.getString("openId"))).singleElement()
                .satisfies(p -> assertThat(p.getJSONObject("data").getJSONObject("提示说明").getString("value")).isEqualTo("备注" + orderNumber));
    }

    @Test
    void j11GetAllMedicalRecordPackage() throws Exception {
        String online = insertPackage("1");
        String offline = insertPackage("2");
        // Uses contains, not containsExactly, because the table also holds packages from other
        // tests and runs.
        assertThat(packageNos(call(get(URL + "/getAllMedicalRecordPackage")))).contains(online, offline);
        JSONObject res = call(get(URL + "/getAllMedicalRecordPackageStatus").param("packageStatus", "2"));
        // Filtering by status 2 must keep the offline package and drop the online one.
        assertThat(packageNos(res)).contains(offline).doesNotContain(online);
    }

    @Test
    void j12InstMedicalRecordPackage() throws Exception {
        String packageNo = "P" + System.nanoTime();
        // packagePrice sent as the JSON number 20.00 must read back as the text "20.00".
        assertThat(addPackage(packageNo).getString("data")).isEqualTo("新增病案套餐成功");
        assertThat(jdbcTemplate.queryForObject("SELECT packagePrice FROM medical_record_package WHERE packageNo = ?",
                String.class, packageNo)).isEqualTo("20.00");
    }

    @Test
    void j12DuplicatePackageIsRefused() throws Exception {
        String packageNo = "P" + System.nanoTime();
        addPackage(packageNo);
        // The second add with the same number must be refused and leave a single row.
        JSONObject res = addPackage(packageNo);
        assertThat(res.getString("code")).isEqualTo("0");
        assertThat(res.getString("msg")).isEqualTo("病案套餐已存在请勿重复添加");
        assertThat(countPackages(packageNo)).isEqualTo(1);
    }

    @Test
    void j13MedicalRecordsPackageStatus() throws Exception {
        String packageNo = insertPackage("1");
        // Status 2 takes the package offline without removing its row.
        assertThat(packageStatus("2", packageNo).getString("data")).isEqualTo("病案套餐已下线");
        assertThat(jdbcTemplate.queryForObject("SELECT packageStatus FROM medical_record_package WHERE packageNo = ?",
                String.class, packageNo)).isEqualTo("2");
    }

    @Test
    void j13DeleteOnlyWithoutOrdersWaitingForReview() throws Exception {
        String waiting = insertPackage("1");
        String orderNumber = insertOrder("1", "邮寄", "o-j13");
        // Linking a status-1 order to the package is what blocks its deletion.
        jdbcTemplate.update("UPDATE medical_appointment_info SET packageNo = ? WHERE orderNumber = ?", waiting, orderNumber);
        // Status 0 asks for deletion.
        JSONObject refused = packageStatus("0", waiting);
        assertThat(refused.getString("msg")).isEqualTo("该病案套餐有待审核预约，不能删除，请先处理");
        assertThat(countPackages(waiting)).isEqualTo(1);

        String free = insertPackage("1");
        assertThat(packageStatus("0", free).getString("data")).isEqualTo("病案套餐已删除");
        assertThat(countPackages(free)).isZero();
        // Deleting a package that is already gone must report failure with code 0.
        JSONObject again = packageStatus("0", free);
        assertThat(again.getString("code")).isEqualTo("0");
        assertThat(again.getString("msg")).isEqualTo("套餐删除失败");
    }

    @Test
    void j21SenderDelayedOrderNumberReachesItsQueue() {
        String orderNumber = "MR" + System.nanoTime();
        // The message must land on medical_record_appointment_queue, which this test drains
        // itself.
        medicalRecordAppointmentMqUtil.senderDelayedOrderNumber(rabbitTemplate, orderNumber);
        // 队列无消费者, 其他订单的消息也在其中: 取到自己的为止 (限时)
        long deadline = System.currentTimeMillis() + 10_000;
        Object received = null;
        while (!orderNumber.equals(received) && System.currentTimeMillis() < deadline) {
            Message message = rabbitTemplate.receive("medical_record_appointment_queue", 1000);
            // A null message means the receive timed out, and the loop tries again until the
            // deadline. Otherwise the converter turns the body back into the order-number string.
            received = message == null ? null : rabbitTemplate.getMessageConverter().fromMessage(message);
        }
        assertThat(received).isEqualTo(orderNumber);
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
        // Decoding explicitly as UTF-8 keeps the Chinese msg and data texts intact for the
        // assertions.
        return JSON.parseObject(mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    private JSONObject review(String orderNumber, String result) throws Exception {
        // Every review sends the remark 资料不全, so a failed review's reviewRemarks can be checked.
        return call(post(URL + "/medicalRecordReview").contentType(MediaType.APPLICATION_JSON)
                .content("{\"orderNumber\":\"" + orderNumber + "\",\"reviewResult\":\"" + result + "\",\"reviewRemarks\":\"资料不全\"}"));
    }

    private JSONObject addPackage(String packageNo) throws Exception {
        // Name, price 20.00 and status 1 are fixed; only packageNo varies.
        return call(post(URL + "/instMedicalRecordPackage").contentType(MediaType.APPLICATION_JSON)
                .content("{\"packageNo\":\"" + packageNo + "\",\"packageName\":\"全部病历\",\"packagePrice\":20.00,\"packageStatus\":\"1\"}"));
    }

    private JSONObject packageStatus(String status, String packageNo) throws Exception {
        // status selects the action; the tests above use 2 to take a package offline and 0 to
        // delete it.
        return call(get(URL + "/medicalRecordsPackageStatus").param("status", status).param("packageNo", packageNo));
    }

    private static java.util.List<String> packageNos(JSONObject res) {
        // data is an array of packages, of which only the numbers are kept.
        return res.getJSONArray("data").toJavaList(JSONObject.class).stream().map(p -> p.getString("packageNo")).toList();
    }

    /** 小程序订阅消息推送中, 页面带此订单号的那一条 */
    private JSONObject pushFor(String orderNumber) {
        // String.valueOf turns a missing page into "null", so endsWith does not throw; orElseThrow
        // fails the test when no push matches.
        return standInHttpServer.received("/push/subscribe").stream().map(JSON::parseObject)
                .filter(p -> String.valueOf(p.getString("page")).endsWith("orderNumber=" + orderNumber)).findFirst().orElseThrow();
    }

    private String insertPackage(String status) {
        // Price is fixed at 12.50 and the name is 病案套餐 plus the number, which j1 checks.
        String packageNo = "P" + System.nanoTime();
        jdbcTemplate.update("INSERT INTO medical_record_package (packageNo, packageName, packagePrice, packageStatus) VALUES (?, ?, 12.50, ?)",
                packageNo, "病案套餐" + packageNo, status);
        return packageNo;
    }

    /** 小程序渠道的订单, 住院号 "ZY"+订单号, 备注 "备注"+订单号 */
    private String insertOrder(String status, String method, String openId) {
        // Everything but status, method and openId is fixed. packageNo P0 matches no package
        // inserted here, so j13 sets packageNo itself.
        String orderNumber = "MR" + System.nanoTime();
        jdbcTemplate.update("INSERT INTO medical_appointment_info (orderNumber, openId, channelCode, patientName, inpatientNo, packageNo,"
                        + " packageName, orderPayAmount, appointmentMethod, addressee, addresseePhone, orderStatus, remarks, createTime)"
                        + " VALUES (?, ?, 'applets', '李四', ?, 'P0', '全部病历', 12.50, ?, '李四', '13800000000', ?, ?, NOW())",
                orderNumber, openId, "ZY" + orderNumber, method, status, "备注" + orderNumber);
        return orderNumber;
    }

    private Map<String, Object> order(String orderNumber) {
        // queryForMap expects exactly one row, and orderNumber differs on every insertOrder call.
        return jdbcTemplate.queryForMap("SELECT * FROM medical_appointment_info WHERE orderNumber = ?", orderNumber);
    }

    private int countPackages(String packageNo) {
        // Counting rows makes both duplicates and deletions visible.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM medical_record_package WHERE packageNo = ?", Integer.class, packageNo);
    }
}
