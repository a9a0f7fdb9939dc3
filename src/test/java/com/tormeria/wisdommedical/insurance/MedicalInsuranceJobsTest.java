package com.tormeria.wisdommedical.insurance;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.tormeria.hkdhisfront.appoint.Response6202;
import com.tormeria.stub.StandInHttpServer;
import com.tormeria.wisdommedical.JobTest;
import com.tormeria.wisdommedical.pojo.YB.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ExpenseDetailsRequest;
import com.tormeria.wisdommedical.pojo.YB.MoveUploadInfoResponse;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.pojo.YB.YbPayMedicalOrder;
import com.tormeria.wisdommedical.pojo.vo.PayAuthNoReqVo;
import com.tormeria.wisdommedical.pojo.vo.RequestVo6202;
import com.tormeria.wisdommedical.service.MedicalService;
import com.tormeria.wisdommedical.util.RabbitMqUtils;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * J20 (unpaid medical insurance orders revoked from the delayed queue) and J30 (MedicalService), for 王建国
 * (openId oWxStandIn0001, ID 62030219750312001X) at the medical insurance stand-in (/yb/*).
 */
class MedicalInsuranceJobsTest extends JobTest {

    private static final String OPEN_ID = "oWxStandIn0001";
    private static final String ID_NO = "62030219750312001X";

    @Autowired
    private MedicalService medicalService;
    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private RabbitTemplate rabbitTemplate;
    @Autowired
    private StandInHttpServer standIn;

    private String payAuthNo() {
        PayAuthNoReqVo req = new PayAuthNoReqVo();
        req.setAuthCode("T5AC" + System.nanoTime());
        req.setOpenId(OPEN_ID);
        ResultResponse<String> res = medicalService.getPayAuthNo(req);
        assertThat(res.getCode()).isEqualTo("1");
        return res.getBody();
    }

    /** expense details uploaded for outpatient order outPatientId: the request that pre-settles / revokes it */
    private CreatePayMedicalOrderRequest uploadedOrder(String outPatientId) throws Exception {
        ExpenseDetailsRequest upload = new ExpenseDetailsRequest();
        upload.setOutPatientId(outPatientId);
        upload.setPayAuthNo(payAuthNo());
        upload.setIdNo(ID_NO);
        upload.setIdType("01");
        upload.setUserName("王建国");
        ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>> res = medicalService.uploadExpenseDetails(upload);
        assertThat(res.getCode()).isEqualTo("1");
        CreatePayMedicalOrderRequest order = new CreatePayMedicalOrderRequest();
        order.setPayOrdId(res.getBody().getData().getPayOrdId());
        order.setPayToken(res.getBody().getData().getPayToken());
        order.setPayAuthNo(upload.getPayAuthNo());
        order.setIdNo(ID_NO);
        order.setIdType("01");
        order.setUserName("王建国");
        return order;
    }

    private ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> query(CreatePayMedicalOrderRequest order) {
        QueryMedicalSettlementOrderRequest req = new QueryMedicalSettlementOrderRequest();
        req.setPayOrdId(order.getPayOrdId());
        req.setPayToken(order.getPayToken());
        return medicalService.queryMedicalSettlementOrder(req);
    }

    @Test
    void j20UnpaidMedicalOrderRevoked() throws Exception {
        String outPatientId = "T5MZ" + System.nanoTime();
        CreatePayMedicalOrderRequest order = uploadedOrder(outPatientId);
        assertThat(medicalService.medicalInsurancePreSettlement(order).getCode()).isEqualTo("1");
        redisTemplate.opsForValue().set("ybjl" + outPatientId, JSON.toJSONString(order));

        YbPayMedicalOrder msg = new YbPayMedicalOrder();
        msg.setId("1");
        msg.setOutPatientId(outPatientId);
        RabbitMqUtils.senderYbDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(msg));

        for (int i = 0; i < 100 && "1".equals(query(order).getCode()); i++) {
            Thread.sleep(100);
        }
        assertThat(query(order).getMessage()).isEqualTo("订单已撤销");
        assertThat(standIn.received("/yb/revokeOrder")).anyMatch(b -> b.contains(order.getPayOrdId()));
        assertThat(medicalService.medicalRevokeorder(order)).isEqualTo("费用明细撤销失败");
    }

    @Test
    void j30OutpatientOrderUploadPreSettleQueryRevoke() throws Exception {
        CreatePayMedicalOrderRequest order = uploadedOrder("T5MZ" + System.nanoTime());

        CreatePayMedicalOrderResponse pre = medicalService.medicalInsurancePreSettlement(order).getBody().getData();
        assertThat(pre.getOrdStas()).isEqualTo("1");
        assertThat(pre.getFeeSumamt()).isEqualByComparingTo(new BigDecimal("100.00"));
        assertThat(pre.getFundPay()).isEqualByComparingTo(new BigDecimal("60.00"));

        QueryMedicalSettlementOrderResponse settled = query(order).getBody().getData();
        assertThat(settled.getPayOrdId()).isEqualTo(order.getPayOrdId());
        assertThat(settled.getExtData()).contains(ID_NO);

        assertThat(medicalService.medicalRevokeorder(order)).isEqualTo("费用明细撤销成功");
        assertThat(query(order).getCode()).isEqualTo("0");
    }

    @Test
    void j30Inpatient6202PreSettlement() {
        RequestVo6202 req = new RequestVo6202();
        req.setInHospNo("ZY20250001");
        req.setPayAuthNo(payAuthNo());
        req.setOpenId(OPEN_ID);

        ResultResponse<Response6202> res = medicalService.outpatientYbPayment(req);
        assertThat(res.getCode()).isEqualTo("1");
        assertThat(res.getBody().getPayOrdId()).startsWith("YB");
        assertThat(res.getBody().getFeeSumamt()).isEqualTo("100.00");
        assertThat(res.getBody().getExtData()).contains("ZY20250001");
    }
}
