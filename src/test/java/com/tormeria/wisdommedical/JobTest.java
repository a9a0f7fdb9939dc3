package com.tormeria.wisdommedical;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.stub.StandInPatients.Patient;
import com.tormeria.wisdommedical.pojo.YB.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.ExpenseDetailsRequest;
import com.tormeria.wisdommedical.pojo.YB.MoveUploadInfoResponse;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.pojo.vo.PayAuthNoReqVo;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetPayItemRespVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetPayItemReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentReqVO;
import com.tormeria.wisdommedical.service.MedicalService;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.util.SignUtil;

import his.pojo.vo.outpatient.items.GetAdmissionItems;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The started application, against the MariaDB, Redis and RabbitMQ of scripts/services.sh and the
 * stand-ins of stubs/; every job test runs in this one context. The tests have a database of their own,
 * so that they leave the program's data as it was.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/wisdommedical_test"
        + "?createDatabaseIfNotExist=true&useUnicode=true&characterEncoding=utf8")
@AutoConfigureMockMvc
public abstract class JobTest {

    /** 门诊缴费的商户密钥 (db/data.sql) */
    protected static final String JF_KEY = "key-WMJF01-test";

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    @Autowired
    protected OutpatientPaymentService outpatientPaymentService;

    @Autowired
    protected PayCallBackService payCallBackService;

    @Autowired
    protected MedicalService medicalService;

    /** the visits that card cardNo has to pay, newest first, as HIS lists them through Back end (null when none) */
    protected List<GetAdmissionItems> visitsToPay(String cardNo) throws Exception {
        GetAdmissionReqVO admissions = new GetAdmissionReqVO();
        admissions.setCardNo(cardNo);
        return outpatientPaymentService.getAdmission(admissions);
    }

    /** the pay items of the visit that the user picks from card cardNo's visits to pay, newest first (0) */
    protected GetPayItemRespVO payItems(String cardNo, int visit) throws Exception {
        GetPayItemReqVO req = new GetPayItemReqVO();
        req.setCardNo(cardNo);
        // visit indexes the newest-first list. A card with fewer visits throws, and so does one
        // with none, since the list is then null.
        req.setAdmId(visitsToPay(cardNo).get(visit).getAdmId());
        return outpatientPaymentService.getPayItem(req);
    }

    /** orders the pay items, self-paid or, with yb, by the medical insurance order yb; returns the outpatient order number */
    protected String placeOrder(GetPayItemRespVO items, String userId, CreatePayMedicalOrderRequest yb) throws Exception {
        OutpatientPaymentReqVO req = new OutpatientPaymentReqVO();
        req.setOutPatientId(items.getOutPatientId());
        req.setAdmDate(items.getAdmDate());
        req.setHospitalName("中心医院");
        req.setUserId(userId);
        req.setPayChannel("WECHAT");
        req.setPayType("WeChatAppletPay");
        BaseResponse<String> res;
        if (yb == null) {
            res = outpatientPaymentService.outpatientPayment(req);
        } else {
            // The insurance path needs the platform order id and token from ybOrder, and the
            // patient's id number as the card number.
            req.setPayOrdId(yb.getPayOrdId());
            req.setPayToken(yb.getPayToken());
            req.setUserCardNo(yb.getIdNo());
            res = outpatientPaymentService.outpatientPaymentByYb(req);
        }
        // The service message becomes the assertion description when ordering fails.
        assertThat(res.isSuccess()).as(res.getMsg()).isTrue();
        // The order is keyed by the items' outPatientId, so that is returned rather than the
        // response data.
        return items.getOutPatientId();
    }

    /** the medical insurance order of outpatient order outPatientId: the patient's pay auth number, expense details uploaded */
    protected CreatePayMedicalOrderRequest ybOrder(String outPatientId, Patient patient) throws Exception {
        PayAuthNoReqVo auth = new PayAuthNoReqVo();
        // nanoTime keeps each auth code distinct within the run.
        auth.setAuthCode("AC" + System.nanoTime());
        auth.setOpenId(patient.getOpenId());
        ExpenseDetailsRequest upload = new ExpenseDetailsRequest();
        upload.setOutPatientId(outPatientId);
        upload.setPayAuthNo(medicalService.getPayAuthNo(auth).getBody());
        upload.setIdNo(patient.getIdNo());
        upload.setIdType("01");
        upload.setUserName(patient.getName());
        MoveUploadInfoResponse uploaded = medicalService.uploadExpenseDetails(upload).getBody().getData();
        // A JSON round trip copies every property that ExpenseDetailsRequest and
        // CreatePayMedicalOrderRequest share by name.
        CreatePayMedicalOrderRequest order = JSON.parseObject(JSON.toJSONString(upload), CreatePayMedicalOrderRequest.class);
        order.setPayOrdId(uploaded.getPayOrdId());
        order.setPayToken(uploaded.getPayToken());
        return order;
    }

    /** the medical insurance platform's settlement of the order, queried through Back end */
    protected ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> settlement(CreatePayMedicalOrderRequest order) {
        QueryMedicalSettlementOrderRequest req = new QueryMedicalSettlementOrderRequest();
        req.setPayOrdId(order.getPayOrdId());
        req.setPayToken(order.getPayToken());
        return medicalService.queryMedicalSettlementOrder(req);
    }

    /** the trade number that the payment centre gave the outpatient order */
    protected String tradeNo(String outPatientId) {
        // queryForObject throws unless exactly one row matches, so a second order of type 1 for
        // the same outpatient order fails the lookup.
        return jdbcTemplate.queryForObject("SELECT payBillNo FROM op_recharge_payment_order WHERE outPatientId = ?"
                + " AND orderType = 1", String.class, outPatientId);
    }

    /** a self-paid outpatient order of the pay items, paid by the payment platform's notification; returns its number */
    protected String paidOutpatientOrder(GetPayItemRespVO items, String userId) throws Exception {
        String outPatientId = placeOrder(items, userId, null);
        String trade = tradeNo(outPatientId);
        // The notification's outTradeNo is the outpatient order number, and it is signed with
        // JF_KEY, the outpatient merchant key.
        payCallBackService.outpatientPaymentCallBack(notify(outPatientId, trade, attach(trade), JF_KEY));
        return outPatientId;
    }

    /** 支付平台的支付通知，按字段签名 */
    protected static ResponseNotifyRestVo notify(String outTradeNo, String tradeNo, String attach, String key) {
        ResponseNotifyRestVo vo = new ResponseNotifyRestVo();
        vo.setMchId("MCH0001");
        vo.setOutTradeNo(outTradeNo);
        vo.setTradeNo(tradeNo);
        vo.setDealTradeNo("WX" + tradeNo);
        vo.setPayChannel("WECHAT");
        vo.setTotalAmount(new BigDecimal("10.00"));
        // getKeyAndValue formats this to whole seconds before signing.
        vo.setPayTime(new Date());
        vo.setErrCode("SUCCESS");
        vo.setAttach(attach);
        // Signed last. sign is still null here, so getKeyAndValue leaves it out, and any field set
        // afterwards would not be covered by the signature.
        vo.setSign(SignUtil.createSign(SignUtil.getKeyAndValue(vo), key));
        return vo;
    }

    protected static String attach(String tradeNo) {
        JSONObject attach = new JSONObject();
        attach.put("tranNo", tradeNo);
        // Gives {"tranNo": tradeNo, "payList": [{"payType": "WECHAT"}]}.
        attach.put("payList", Collections.singletonList(Collections.singletonMap("payType", "WECHAT")));
        return attach.toJSONString();
    }
}
