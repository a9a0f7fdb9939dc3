/*
 * Calls InHospitalService directly for a card with a current admission (ZY20250001) and a
 * discharged one (ZY20240001). Some calls also store data. The admission lookup writes
 * inpatient_check_record under the openId. Creating a deposit order writes an
 * inpatient_deposit_detail row with status 0. Paying that order stores the payment JSON in Redis
 * under orderSeq + "_inhosp_pay" and writes a tradeNo to the row. Ids built from System.nanoTime
 * keep each run's rows apart, and the bill and fee tests query the day 58 days before today.
 * Unknown cards or numbers lead to an InHospitalException or a null result.
 */
package com.tormeria.wisdommedical.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.fastjson.JSON;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardVo;
import com.tormeria.hkdhisfront.inhosp.GetInpAdmissionResItems;
import com.tormeria.hkdhisfront.inhosp.GetOrdItemsReq;
import com.tormeria.hkdhisfront.outpatient.FeeDetail;
import com.tormeria.wisdommedical.JobTest;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetIhHospitalOrderItemsResVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.InHospDepositCreateOrderResVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.InHospitalRechargeDetailResVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetIhHospitalOrderItemsReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetInpAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospDepositCreateOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospDepositPayReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospitalRechargeDetailReqVO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import redis.clients.jedis.JedisCluster;

/**
 * J23 InHospitalService: 住院信息、充值明细、日清单、预交金下单与支付、充值金额、住院记录与费用明细。
 * 王建国 (卡号 0001000101, 卡ID C1001) 在院住院号 ZY20250001，已出院住院号 ZY20240001（预交 3000.00）。
 */
class InHospitalServiceJobTest extends JobTest {

    @Autowired
    private InHospitalService inHospitalService;
    /**
     * Used to read the payment JSON that InHospDepositPay caches.
     */
    @Autowired
    private JedisCluster jedisCluster;

    @Test
    void j23AdmissionInfo() throws Exception {
        // The openId is unique per run, because queryForMap throws unless exactly one row matches.
        String openId = "oJ23-" + System.nanoTime();
        GetInpAdmissionReqVO req = new GetInpAdmissionReqVO();
        req.setCardNo("0001000101");
        req.setOpenId(openId);
        req.setPhone("13800000001");
        // Given the card number, the lookup returns the current admission ZY20250001, not the
        // discharged one.
        GetInpAdmissionResItems res = inHospitalService.getInpAdmissionItems(req);
        assertThat(res.getInHospNo()).isEqualTo("ZY20250001");
        assertThat(res.getPatientName()).isEqualTo("王建国");
        // The lookup also saves the openId, admission number and phone.
        Map<String, Object> row = jdbcTemplate.queryForMap(
                "SELECT inHospNo, phone FROM inpatient_check_record WHERE openId = ?", openId);
        assertThat(row).containsEntry("inHospNo", "ZY20250001").containsEntry("phone", "13800000001");
    }

    @Test
    void j23RechargeDetail() throws Exception {
        InHospitalRechargeDetailReqVO req = new InHospitalRechargeDetailReqVO();
        req.setInHospNo("ZY20240001");
        InHospitalRechargeDetailResVO res = inHospitalService.getRechargeDetail(req);
        assertThat(res.getDetailTotalMoney()).isEqualTo("3000.00");
        // containsExactly requires one deposit receipt and no more.
        assertThat(res.getDetailRechargeList()).extracting("receiptId").containsExactly("YJ00000001");
    }

    @Test
    void j23DailyBill() throws Exception {
        GetIhHospitalOrderItemsReqVo req = new GetIhHospitalOrderItemsReqVo();
        req.setInHospNo("ZY20240001");
        // freeDate is a yyyy-MM-dd string from LocalDate.toString, taken 58 days back.
        req.setFreeDate(LocalDate.now().minusDays(58).toString());
        GetIhHospitalOrderItemsResVo res = inHospitalService.getIhHospitalOrderItems(req);
        // 床位费 60 + 一级护理 30 + 冠脉造影 3200
        assertThat(res.getTotalMoney()).isEqualByComparingTo("3290.00");
        assertThat(res.getName()).isEqualTo("王建国");
        // Only the first fee-type group is checked.
        assertThat(res.getIhHospitalOrderFreeTypeVoList().get(0).getGetOrdItemsResItemsList())
                .extracting("itmMastName").containsExactlyInAnyOrder("床位费", "一级护理", "冠脉造影");
    }

    @Test
    void j23DepositOrderCreate() throws Exception {
        // A unique userId ensures the row query matches only this run's order.
        String userId = "U-J23-" + System.nanoTime();
        InHospDepositCreateOrderResVO res = createDepositOrder(userId);
        assertThat(res.getInHospNo()).isEqualTo("ZY20250001");
        Map<String, Object> row = jdbcTemplate.queryForMap("SELECT admissionNo, patientName, money, status, cardNo"
                + " FROM inpatient_deposit_detail WHERE orderSeq = ? AND userId = ?", res.getOrderSeq(), userId);
        // The cardNo column holds the admission number, not the card number.
        assertThat(row).containsEntry("admissionNo", "ZY20250001").containsEntry("patientName", "王建国")
                .containsEntry("cardNo", "ZY20250001");
        assertThat((BigDecimal) row.get("money")).isEqualByComparingTo("500");
        // status is read as a Number, so the check does not depend on the JDBC integer type. A new
        // order has status 0.
        assertThat(((Number) row.get("status")).intValue()).isZero();
    }

    @Test
    void j23DepositPay() throws Exception {
        // A fresh order is created so that the pay call works on an unpaid row.
        String orderSeq = createDepositOrder("U-J23-" + System.nanoTime()).getOrderSeq();
        InHospDepositPayReqVO req = new InHospDepositPayReqVO();
        req.setOrderSeq(orderSeq);
        req.setOpenId("oWxStandIn0001");
        BaseResponse<String> res = inHospitalService.InHospDepositPay(req);
        assertThat(res.isSuccess()).isTrue();
        // data is a JSON string, and its packageValue must start with "prepay_id=".
        assertThat(JSON.parseObject(res.getData()).getString("packageValue")).startsWith("prepay_id=");
        // The same string is cached in Redis under orderSeq + "_inhosp_pay".
        assertThat(jedisCluster.get(orderSeq + "_inhosp_pay")).isEqualTo(res.getData());
        String tradeNo = jdbcTemplate.queryForObject(
                "SELECT tradeNo FROM inpatient_deposit_detail WHERE orderSeq = ?", String.class, orderSeq);
        // The pay step writes a tradeNo to the order row.
        assertThat(tradeNo).isNotBlank();
    }

    /** the amounts set for the organ, smallest first; none for an organ without any */
    @Test
    void j23DepositAmounts() {
        // A unique organ code keeps rows from other runs out of the result.
        String organ = "T" + System.nanoTime();
        // The amounts are inserted out of order. Numeric sorting gives 50, 200, 1000, whereas text
        // sorting would give "1000", "200", "50".
        for (String money : new String[] {"1000", "50", "200"}) {
            jdbcTemplate.update("INSERT INTO deposit_set (organCode, moneys) VALUES (?, ?)", organ, money);
        }
        assertThat(inHospitalService.getMoneyList(organ)).containsExactly("50", "200", "1000");
        // An organ with no rows gives an empty list, not null.
        assertThat(inHospitalService.getMoneyList(organ + "X")).isEmpty();
    }

    @Test
    void j23DepositOrderInfo() throws Exception {
        InHospDepositCreateOrderResVO created = createDepositOrder("U-J23-" + System.nanoTime());
        // Reads the order back by its orderSeq. The recharge money is a string and is compared as
        // a number, so "500" and "500.00" both pass.
        InHospDepositCreateOrderResVO res = inHospitalService.getInHospDepositCreateOrderRes(created.getOrderSeq());
        assertThat(res.getInHospNo()).isEqualTo("ZY20250001");
        assertThat(res.getPatientName()).isEqualTo("王建国");
        assertThat(new BigDecimal(res.getRechargeMoney())).isEqualByComparingTo("500");
    }

    @Test
    void j23InpatientRecordsByCard() {
        // A lookup by card id returns both the current and the discharged admission.
        List<InHospitalNumByIdCardVo> list = inHospitalService.getInHospRecordList("C1001");
        assertThat(list).extracting(InHospitalNumByIdCardVo::getInpatientNo)
                .containsExactlyInAnyOrder("ZY20240001", "ZY20250001");
    }

    /** a range of days is sent to HIS from the first day's start to the last day's end */
    @Test
    void j23InpatientFeeList() {
        // This is the same day as the daily bill, and it holds the same three items.
        String day = LocalDate.now().minusDays(58).toString();
        GetOrdItemsReq req = new GetOrdItemsReq();
        req.setInHospNo("ZY20240001");
        req.setStartDate(day);
        req.setEndDate(day);
        // The service rewrites the request's dates in place, so the checks below read them from
        // req after the call.
        List<FeeDetail> list = inHospitalService.getInHospitalFeeList(req);
        assertThat(list).extracting(FeeDetail::getItemName).containsExactlyInAnyOrder("床位费", "一级护理", "冠脉造影");
        // A bare yyyy-MM-dd start date gets " 00:00:00" appended, and the end date gets "
        // 23:59:59".
        assertThat(req.getStartDate()).isEqualTo(day + " 00:00:00");
        assertThat(req.getEndDate()).isEqualTo(day + " 23:59:59");
    }

    /** 未知就诊卡/住院号：HIS 答失败时各方法的错误路径 */
    @Test
    void j23UnknownCardOrNumber() {
        GetInpAdmissionReqVO admission = new GetInpAdmissionReqVO();
        admission.setCardNo("0009999999");
        // An unknown card number throws InHospitalException with this message.
        assertThatThrownBy(() -> inHospitalService.getInpAdmissionItems(admission))
                .isInstanceOf(InHospitalException.class).hasMessage("未查询到住院记录");
        InHospitalRechargeDetailReqVO recharge = new InHospitalRechargeDetailReqVO();
        recharge.setInHospNo("ZY99999999");
        // An unknown admission number throws InHospitalException with a message of its own.
        assertThatThrownBy(() -> inHospitalService.getRechargeDetail(recharge))
                .isInstanceOf(InHospitalException.class).hasMessage("未查询到充值明细");
        // An unknown card id does not throw; the result is null.
        assertThat(inHospitalService.getInHospRecordList("C9999")).isNull();
    }

    /**
     * Creates a deposit order of 500 for admission ZY20250001 on the wechat channel. Only the
     * userId changes between callers.
     */
    private InHospDepositCreateOrderResVO createDepositOrder(String userId) throws InHospitalException {
        InHospDepositCreateOrderReqVO req = new InHospDepositCreateOrderReqVO();
        req.setInHospNo("ZY20250001");
        req.setRechargeMoney("500");
        req.setUserId(userId);
        req.setHospitalName("中心医院");
        req.setChannelCode("wechat");
        return inHospitalService.inHospDepositCreateOrder(req);
    }
}
