/*
 * Exercises OutpatientPaymentService: HIS visits and pay items, order placement with and without a
 * medical insurance order, the order list and paid detail, pending pay info, partial and full
 * refund, and the HIS failure paths. Most tests start with payItems. Its response carries an
 * outPatientId that keys the cached pay-item JSON in Redis. Placing an order then writes rows to
 * op_business_order, op_business_order_detail and op_recharge_payment_order and caches the pay
 * package under outPatientId + "_pay". Assertions read back through JedisCluster, the JdbcTemplate
 * and the bodies the HTTP server received at /refund.
 */
package com.tormeria.wisdommedical.service;

import static com.tormeria.stub.StandInPatients.LI_XIUYING;
import static com.tormeria.stub.StandInPatients.WANG_JIANGUO;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.stub.StandInHttpServer;
import com.tormeria.wisdommedical.JobTest;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetPayItemRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderDetailRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PaySuccessInfoRespVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetPayItemReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderDetailReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderReqVO;

import his.pojo.vo.outpatient.items.GetAdmissionItems;
import his.pojo.vo.outpatient.items.PayItemResItems;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import redis.clients.jedis.JedisCluster;

/**
 * J25 OutpatientPaymentService: 待缴费就诊、收费项目、下单（自费/医保）、缴费记录与详情、退款。
 * 李秀英 (卡号 0001000102) 的就诊 MZ10020001：妇科B超 90.00 + 宫颈细胞学检查 80.00 = 170.00。
 */
class OutpatientPaymentServiceJobTest extends JobTest {

    /**
     * The card behind payItems and createPayment, so every order placed on it starts from the same
     * 170.00 visit.
     */
    private static final String CARD_NO = "0001000102";

    /**
     * Used to read what the service cached: the pay-item JSON keyed by outPatientId and the pay
     * package keyed by outPatientId + "_pay".
     */
    @Autowired
    private JedisCluster jedisCluster;
    /**
     * Records the request bodies it receives by path, so the refund test can pick out the ones
     * belonging to its own order.
     */
    @Autowired
    private StandInHttpServer httpStandIn;

    @Test
    void j25Admissions() throws Exception {
        GetAdmissionReqVO req = new GetAdmissionReqVO();
        // A card other than CARD_NO, whose visit MZ10030001 must appear with the paediatrics
        // department.
        req.setCardNo("0001000103");
        List<GetAdmissionItems> list = outpatientPaymentService.getAdmission(req);
        // contains rather than containsExactly: the card may list other visits as well.
        assertThat(list).extracting(GetAdmissionItems::getAdmId).contains("MZ10030001");
        assertThat(list).filteredOn(i -> "MZ10030001".equals(i.getAdmId()))
                .extracting(GetAdmissionItems::getDeptName).containsExactly("儿科");
    }

    @Test
    void j25PayItems() throws Exception {
        GetPayItemRespVO res = payItems(CARD_NO, 0);
        assertThat(res.getAmount()).isEqualTo("170.00");
        assertThat(res.getName()).isEqualTo("李秀英");
        assertThat(res.getDocName()).isEqualTo("陈静");
        // The returned outPatientId is itself the Redis key; the cached JSON must repeat the
        // amount and card number.
        JSONObject cached = JSON.parseObject(jedisCluster.get(res.getOutPatientId()));
        assertThat(cached.getString("amount")).isEqualTo("170.00");
        assertThat(cached.getString("cardNo")).isEqualTo(CARD_NO);
    }

    @Test
    void j25CreatePayment() throws Exception {
        String outPatientId = createPayment();
        // A packageValue starting with "prepay_id=" shows the prepay step ran and its package was
        // cached.
        assertThat(JSON.parseObject(jedisCluster.get(outPatientId + "_pay")).getString("packageValue")).startsWith("prepay_id=");
        Map<String, Object> order = jdbcTemplate.queryForMap(
                "SELECT status, money, patientName FROM op_business_order WHERE outPatientId = ?", outPatientId);
        // Status 0 is the order before any payment.
        assertThat(order).containsEntry("status", 0).containsEntry("patientName", "李秀英");
        // Compared by value, since a DECIMAL column read back may carry a different scale than
        // "170.00" and BigDecimal.equals would then fail.
        assertThat((BigDecimal) order.get("money")).isEqualByComparingTo("170.00");
        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM op_business_order_detail WHERE outPatientId = ?",
                Integer.class, outPatientId)).isEqualTo(2);
        Map<String, Object> pay = jdbcTemplate.queryForMap(
                "SELECT orderType, payStatus, payBillNo FROM op_recharge_payment_order WHERE outPatientId = ?", outPatientId);
        // This row has orderType 1 and payStatus 0; the refund test counts a separate row with
        // orderType 2.
        assertThat(((Number) pay.get("orderType")).intValue()).isEqualTo(1);
        assertThat(((Number) pay.get("payStatus")).intValue()).isZero();
        assertThat((String) pay.get("payBillNo")).isNotBlank();
    }

    @Test
    void j25CreatePaymentByMedicalInsurance() throws Exception {
        GetPayItemRespVO items = payItems(CARD_NO, 0);
        CreatePayMedicalOrderRequest yb = ybOrder(items.getOutPatientId(), LI_XIUYING);
        String outPatientId = placeOrder(items, LI_XIUYING.getUserId(), yb);
        assertThat(jedisCluster.get(outPatientId + "_pay")).isNotBlank();
        // payInfo stores the insurance order's payOrdId and payToken joined by "|".
        assertThat(jdbcTemplate.queryForObject("SELECT payInfo FROM op_business_order WHERE outPatientId = ?",
                String.class, outPatientId)).isEqualTo(yb.getPayOrdId() + "|" + yb.getPayToken());
    }

    /** the card's orders, those of the newest visit first */
    @Test
    void j25PaymentOrderList() throws Exception {
        // The older visit (index 1) is ordered first and the newer one (index 0) second, so list
        // order cannot just mirror insertion order.
        String older = placeOrder(payItems(WANG_JIANGUO.getCardNo(), 1), WANG_JIANGUO.getUserId(), null);
        String newer = placeOrder(payItems(WANG_JIANGUO.getCardNo(), 0), WANG_JIANGUO.getUserId(), null);
        OutpatientPaymentOrderReqVO req = new OutpatientPaymentOrderReqVO();
        req.setCardNo(WANG_JIANGUO.getCardNo());
        List<OutpatientPaymentOrderRespVO> list = outpatientPaymentService.getOutpatientPaymentOrder(req);
        // Sorted by admission date, newest first; containsSubsequence below allows other orders of
        // the card between the two.
        assertThat(list).isSortedAccordingTo(Comparator.comparing(OutpatientPaymentOrderRespVO::getAdmDate).reversed());
        assertThat(list).extracting(OutpatientPaymentOrderRespVO::getOutPatientId).containsSubsequence(newer, older);
        // The newer order was only placed, never paid, so its status reads "0".
        assertThat(list).filteredOn(o -> newer.equals(o.getOutPatientId()))
                .extracting(OutpatientPaymentOrderRespVO::getPayStatus).containsExactly("0");
    }

    /** a paid order's detail: its items, and the guide that HIS gave on confirming, an item and its department each */
    @Test
    void j25PaidDetail() throws Exception {
        GetPayItemRespVO items = payItems(WANG_JIANGUO.getCardNo(), 0);
        String outPatientId = paidOutpatientOrder(items, WANG_JIANGUO.getUserId());
        // The first group of items to pay, which the paid detail must match in count.
        List<PayItemResItems> toPay = items.getPayItemResVoList().get(0).getItems();
        OutpatientPaymentOrderDetailReqVO req = new OutpatientPaymentOrderDetailReqVO();
        req.setOutPatientId(outPatientId);
        OutpatientPaymentOrderDetailRespVO res = outpatientPaymentService.getOutpatientSucssessDetail(req);
        assertThat(res.getPayItemResVoList().get(0).getItems()).hasSameSizeAs(toPay);
        // One guide entry per item, in item order: guidedItem is the item's desc and guidedDesc
        // its executing department.
        assertThat(res.getGuidedInfoList()).extracting("guidedItem", "guidedDesc").containsExactlyElementsOf(toPay.stream()
                .map(item -> tuple(item.getDesc(), item.getExcutDeptName())).collect(Collectors.toList()));
    }

    @Test
    void j25PendingPaymentInfo() throws Exception {
        String outPatientId = createPayment();
        PaySuccessInfoRespVO res = outpatientPaymentService.getPaySuccessInfo(outPatientId);
        // The amount comes back as a string, so it is parsed and compared by value.
        assertThat(new BigDecimal(res.getAmount())).isEqualByComparingTo("170.00");
        assertThat(res.getPaymentSeqName()).isEqualTo("微信支付");
        assertThat(res.getDocName()).isEqualTo("陈静");
    }

    /** a paid order: a refund of an amount leaves it paid; the whole refund does not */
    @Test
    void j25Refund() throws Exception {
        String outPatientId = paidOutpatientOrder(payItems(WANG_JIANGUO.getCardNo(), 0), WANG_JIANGUO.getUserId());
        // The refund body names the trade as "WX" plus the order's trade number; this picks out
        // this order's requests among all received at /refund.
        String dealSeq = "WX" + tradeNo(outPatientId);
        // A partial refund of 1.00 on the paid order.
        assertThat(outpatientPaymentService.outPatientRefundNew(outPatientId, "1.00").isSuccess()).isTrue();
        // Exactly one refund request for this trade was sent, for 1.00.
        assertThat(httpStandIn.received("/refund")).map(JSON::parseObject)
                .filteredOn(b -> dealSeq.equals(b.getString("dealTradeNo")))
                .singleElement().satisfies(b -> assertThat(b.getBigDecimal("refundAmount")).isEqualByComparingTo("1.00"));
        // Status stays 1 after the partial refund.
        assertThat(jdbcTemplate.queryForObject("SELECT status FROM op_business_order WHERE outPatientId = ?",
                Integer.class, outPatientId)).isEqualTo(1);

        // The full refund takes no amount.
        BaseResponse<String> res = outpatientPaymentService.outPatientRefund(outPatientId);
        assertThat(res.isSuccess()).isTrue();
        // The full refund request is found by outTradeNo equal to the outPatientId rather than by
        // dealTradeNo.
        assertThat(httpStandIn.received("/refund")).anyMatch(b -> outPatientId.equals(JSON.parseObject(b).getString("outTradeNo")));
        // After the full refund the order status becomes 4.
        assertThat(jdbcTemplate.queryForObject("SELECT status FROM op_business_order WHERE outPatientId = ?",
                Integer.class, outPatientId)).isEqualTo(4);
        // After both refunds, exactly one payment row exists with orderType 2 and payStatus 0.
        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM op_recharge_payment_order WHERE outPatientId = ?"
                + " AND orderType = 2 AND payStatus = 0", Integer.class, outPatientId)).isEqualTo(1);
    }

    /** 未知就诊卡、未知就诊号：HIS 答失败时的错误路径 */
    @Test
    void j25UnknownCardOrNumber() {
        GetAdmissionReqVO admission = new GetAdmissionReqVO();
        // An unknown card makes HIS answer with a failure, which the service raises as
        // OutpatientPaymentException with a fixed message.
        admission.setCardNo("0009999999");
        assertThatThrownBy(() -> outpatientPaymentService.getAdmission(admission))
                .isInstanceOf(OutpatientPaymentException.class).hasMessage("查询患者待缴费门诊列表失败");
        GetPayItemReqVO payItem = new GetPayItemReqVO();
        payItem.setCardNo(CARD_NO);
        // A known card with an unknown visit number takes the pay-item failure path instead.
        payItem.setAdmId("MZ99999999");
        assertThatThrownBy(() -> outpatientPaymentService.getPayItem(payItem))
                .isInstanceOf(OutpatientPaymentException.class).hasMessage("获取门诊收费项目失败！");
    }

    /** 收费项目后下单，返回门诊订单号 */
    private String createPayment() throws Exception {
        // Passing null as the insurance order places the plain order whose rows and prepay package
        // j25CreatePayment checks.
        return placeOrder(payItems(CARD_NO, 0), LI_XIUYING.getUserId(), null);
    }
}
