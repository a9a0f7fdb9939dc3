package com.tormeria.wisdommedical.insurance;

import static com.tormeria.stub.StandInPatients.WANG_JIANGUO;
import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.hkdhisfront.appoint.Response6202;
import com.tormeria.stub.StandInHttpServer;
import com.tormeria.wisdommedical.JobTest;
import com.tormeria.wisdommedical.pojo.YB.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.pojo.YB.YbPayMedicalOrder;
import com.tormeria.wisdommedical.pojo.vo.PayAuthNoReqVo;
import com.tormeria.wisdommedical.pojo.vo.RequestVo6202;
import com.tormeria.wisdommedical.util.RabbitMqUtils;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * J20 (unpaid medical insurance orders revoked from the delayed queue) and J30 (MedicalService), for 王建国
 * at the medical insurance stand-in (/yb/*): the requests that Back end builds, as the platform receives them,
 * and how it handles the platform's answers.
 */
class MedicalInsuranceJobsTest extends JobTest {

    /**
     * Holds the order JSON that the delayed revoke reads back.
     */
    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private RabbitTemplate rabbitTemplate;
    @Autowired
    private StandInHttpServer standIn;

    /** the last request that the platform received on path */
    private JSONObject lastReceived(String path) {
        // An empty list makes get(-1) throw, so a call that never reached path fails here.
        List<String> bodies = standIn.received(path);
        return JSON.parseObject(bodies.get(bodies.size() - 1));
    }

    /** the receiver revokes the order kept in Redis under "ybjl"+outPatientId */
    @Test
    void j20UnpaidMedicalOrderRevoked() throws Exception {
        // A fresh outPatientId per run keeps Redis keys and payOrdIds from earlier runs out of the
        // match.
        String outPatientId = "T5MZ" + System.nanoTime();
        CreatePayMedicalOrderRequest order = ybOrder(outPatientId, WANG_JIANGUO);
        // The Redis copy must be in place before the message is sent, since the receiver looks the
        // order up by this key.
        redisTemplate.opsForValue().set("ybjl" + outPatientId, JSON.toJSONString(order));

        // Only id and outPatientId are set; outPatientId is what leads to the Redis key.
        YbPayMedicalOrder msg = new YbPayMedicalOrder();
        msg.setId("1");
        msg.setOutPatientId(outPatientId);
        RabbitMqUtils.senderYbDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(msg));

        // Polls up to 100 times at 100 ms for a revoke body carrying this payOrdId, because the
        // delayed message is handled asynchronously.
        for (int i = 0; i < 100 && standIn.received("/yb/revokeOrder").stream().noneMatch(b -> b.contains(order.getPayOrdId())); i++) {
            Thread.sleep(100);
        }
        // singleElement also proves the order was revoked exactly once, and the payToken must be
        // the one stored in Redis.
        assertThat(standIn.received("/yb/revokeOrder")).map(JSON::parseObject)
                .filteredOn(b -> order.getPayOrdId().equals(b.getString("payOrdId"))).singleElement()
                .satisfies(b -> assertThat(b.getString("payToken")).isEqualTo(order.getPayToken()));
    }

    @Test
    void j30OutpatientOrderUploadPreSettleQueryRevoke() throws Exception {
        String outPatientId = "T5MZ" + System.nanoTime();
        CreatePayMedicalOrderRequest order = ybOrder(outPatientId, WANG_JIANGUO);
        // The upload was sent while ybOrder built the order; the newest upload body must carry
        // this order's outPatientId, idNo and payAuthNo.
        JSONObject upload = lastReceived("/yb/uploadExpenseDetails");
        assertThat(upload.getString("outPatientId")).isEqualTo(outPatientId);
        assertThat(upload.getString("idNo")).isEqualTo(WANG_JIANGUO.getIdNo());
        assertThat(upload.getString("payAuthNo")).isEqualTo(order.getPayAuthNo());

        // Code "1" means success in ResultResponse here, and "0" an error, as the unsettled query
        // below shows.
        assertThat(medicalService.medicalInsurancePreSettlement(order).getCode()).isEqualTo("1");
        JSONObject preSettlement = lastReceived("/yb/preSettlement");
        assertThat(preSettlement.getString("payOrdId")).isEqualTo(order.getPayOrdId());
        assertThat(preSettlement.getString("payToken")).isEqualTo(order.getPayToken());

        // not yet settled: the platform's refusal comes back as an error with its message
        ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> unsettled = settlement(order);
        assertThat(unsettled.getCode()).isEqualTo("0");
        assertThat(unsettled.getMessage()).isEqualTo("订单未结算");
        // Marks the payOrdId as settled on the HTTP server, so the same query now returns data
        // instead of the refusal.
        StandInHttpServer.settleYbOrder(order.getPayOrdId());
        assertThat(settlement(order).getBody().getData().getPayOrdId()).isEqualTo(order.getPayOrdId());

        assertThat(medicalService.medicalRevokeorder(order)).isEqualTo("费用明细撤销成功");
        // A second revoke of the same order reports failure, so a revoke cannot succeed twice.
        assertThat(medicalService.medicalRevokeorder(order)).isEqualTo("费用明细撤销失败");
    }

    @Test
    void j30Inpatient6202PreSettlement() {
        PayAuthNoReqVo auth = new PayAuthNoReqVo();
        auth.setAuthCode("T5AC" + System.nanoTime());
        auth.setOpenId(WANG_JIANGUO.getOpenId());
        // The payAuthNo returned in the body is what the 6202 request needs next.
        ResultResponse<String> payAuthNo = medicalService.getPayAuthNo(auth);
        assertThat(payAuthNo.getCode()).isEqualTo("1");

        RequestVo6202 req = new RequestVo6202();
        req.setInHospNo("ZY20250001");
        req.setPayAuthNo(payAuthNo.getBody());
        req.setOpenId(WANG_JIANGUO.getOpenId());
        // outpatientYbPayment is called with an inpatient number; the request must reach /yb/6202
        // with inHospNo unchanged and return a payOrdId.
        ResultResponse<Response6202> res = medicalService.outpatientYbPayment(req);
        assertThat(res.getCode()).isEqualTo("1");
        assertThat(lastReceived("/yb/6202").getString("inHospNo")).isEqualTo("ZY20250001");
        assertThat(res.getBody().getPayOrdId()).isNotBlank();
    }
}
