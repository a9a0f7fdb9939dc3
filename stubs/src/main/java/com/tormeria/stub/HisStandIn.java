package com.tormeria.stub;

import com.tormeria.api.InHospitalClient;
import com.tormeria.api.InvoiceClient;
import com.tormeria.api.NetReportClient;
import com.tormeria.api.OutpatientPaymentClient;
import com.tormeria.api.ScheduleClient;
import com.tormeria.api.WaitingQueueClient;
import com.tormeria.hkdhisfront.api.InHospitalApi;
import com.tormeria.hkdhisfront.appoint.ContentPatient;
import com.tormeria.hkdhisfront.appoint.FeeDetailListVo;
import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardReq;
import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardVo;
import com.tormeria.hkdhisfront.appoint.InvoiceInfo;
import com.tormeria.hkdhisfront.appoint.ReponseFeeDetailRecordVo;
import com.tormeria.hkdhisfront.appoint.ReponseInvoiceDetailVo;
import com.tormeria.hkdhisfront.appoint.ReponseInvoiceInfoVo;
import com.tormeria.hkdhisfront.appoint.ReponseItemVo;
import com.tormeria.hkdhisfront.appoint.ReponsePatientVo;
import com.tormeria.hkdhisfront.appoint.RequestCardNoVo;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.hkdhisfront.inhosp.DepositRecordsItem;
import com.tormeria.hkdhisfront.inhosp.DepositReq;
import com.tormeria.hkdhisfront.inhosp.DepositRes;
import com.tormeria.hkdhisfront.inhosp.FeeItem;
import com.tormeria.hkdhisfront.inhosp.GetIPDepositRecordsReq;
import com.tormeria.hkdhisfront.inhosp.GetInpAdmissionReq;
import com.tormeria.hkdhisfront.inhosp.GetInpAdmissionResItems;
import com.tormeria.hkdhisfront.inhosp.GetOrdItemsReq;
import com.tormeria.hkdhisfront.inhosp.ReponseFeeListVo;
import com.tormeria.hkdhisfront.outpatient.ComfirmPayNewReq;
import com.tormeria.hkdhisfront.outpatient.ComfirmPayNewRes;
import com.tormeria.hkdhisfront.outpatient.CostDetailVo;
import com.tormeria.hkdhisfront.outpatient.FeeDetail;
import com.tormeria.hkdhisfront.outpatient.GetAdmissionReq;
import com.tormeria.hkdhisfront.outpatient.PayItemReq;
import com.tormeria.hkdhisfront.outpatient.Register;
import com.tormeria.hkdhisfront.report.GetReportListsRes;
import com.tormeria.hkdhisfront.waitingqueue.PatientQueueInfo;
import com.tormeria.stub.StandInPatients.Patient;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsReq;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsRes;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailRes;

import his.pojo.vo.outpatient.ComfirmPayYbNewReq;
import his.pojo.vo.outpatient.DetailsUploadResDTO;
import his.pojo.vo.outpatient.HisDetailsUploadReq;
import his.pojo.vo.outpatient.OutpatientYbPaymentResDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * Stand-in (stubs/) for the hospital information system (HIS) behind the maker's clients InHospitalClient,
 * InvoiceClient, NetReportClient, OutpatientPaymentClient, ScheduleClient, WaitingQueueClient and
 * hkdhisfront.api.InHospitalApi: one bean answering in-process for the patients of {@link StandInPatients}.
 * It holds their outpatient visits with pay items, admissions with deposits and costs (the daily bill),
 * invoices, reports and today's waiting queue, dated relative to the day it starts. Each answer is computed
 * from the request: code "1" with the data, code "0" with a message for an unknown card, inpatient number,
 * visit, invoice or report. What it is told changes later answers: comfirmPayNew marks the visit's pay items
 * paid (and issues an outpatient invoice), deposit adds a deposit record and raises the balance,
 * outpatientYbPayment (after detailsUpload) marks the visit named by medOrgOrd paid.
 */
@Component
public class HisStandIn implements InHospitalClient, InvoiceClient, NetReportClient, OutpatientPaymentClient,
        ScheduleClient, WaitingQueueClient, InHospitalApi {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** 收费项目目录（物价公示）：名称 -> 项目 */
    private final Map<String, FeeDetailListVo> catalogue = new LinkedHashMap<>();
    private final List<Visit> visits = new ArrayList<>();
    private final List<Admission> admissions = new ArrayList<>();
    private final List<Invoice> invoices = new ArrayList<>();
    private final List<Report> reports = new ArrayList<>();
    /** 已确认的门诊缴费：flowNo -> 收据号 */
    private final Map<String, String> paidFlows = new HashMap<>();
    /** 已确认的预交金充值：flowNo -> 收据号 */
    private final Map<String, String> depositFlows = new HashMap<>();
    /** 已上传费用明细的医保就诊ID */
    private final Set<String> uploadedMdtrtIds = new HashSet<>();
    private long sequence = 100;

    /** 门诊就诊（挂号）及其收费项目 */
    private static class Visit {
        Patient patient;
        String clinicNo, regDate, deptName, doctName, roomName, queueNo;
        int waitingCount;
        List<PayItem> items = new ArrayList<>();
    }

    /** 门诊收费项目 */
    private static class PayItem {
        String recipeNo, recipeSeq, itemName, unit, execDeptName;
        BigDecimal unitPrice, qty;
        boolean paid;

        BigDecimal cost() {
            return unitPrice.multiply(qty).setScale(2);
        }
    }

    /** 住院记录 */
    private static class Admission {
        Patient patient;
        String inHospNo, deptName, inDate, outDate;
        List<Cost> costs = new ArrayList<>();
        List<DepositRecordsItem> deposits = new ArrayList<>();

        BigDecimal totalCost() {
            return costs.stream().map(Cost::cost).reduce(BigDecimal.ZERO.setScale(2), BigDecimal::add);
        }

        BigDecimal totalDeposit() {
            return deposits.stream().map(d -> new BigDecimal(d.getRechargeMoney())).reduce(BigDecimal.ZERO.setScale(2), BigDecimal::add);
        }
    }

    /** 住院费用（日清单的一行） */
    private static class Cost {
        String feeTime, itemName, specs, unit, rate;
        BigDecimal unitPrice, qty;

        BigDecimal cost() {
            return unitPrice.multiply(qty).setScale(2);
        }
    }

    /** 电子发票，owner 为就诊卡号（门诊）或住院号（住院） */
    private static class Invoice {
        String owner, invoiceNo, invoiceCode, patientName, invoiceDate;
        BigDecimal amount = BigDecimal.ZERO.setScale(2);
        List<FeeDetailListVo> items = new ArrayList<>();
    }

    /** 检验（1）或检查（2）报告 */
    private static class Report {
        Patient patient;
        String reportId, reportType, reportName, deptName, reportTime, reportDoctor;
        List<ReportDetailRes.Item> items = new ArrayList<>();
        String checkPart, checkTime, description, diagnosis;
    }

    public HisStandIn() {
        buildCatalogue();
        Patient wang = StandInPatients.WANG_JIANGUO;
        Patient li = StandInPatients.LI_XIUYING;
        Patient zhao = StandInPatients.ZHAO_ZIXUAN;

        // 门诊就诊与收费项目
        Visit v = visit(wang, "MZ10010001", day(1) + " 08:30:00", "心内科", "张明", "心内科2诊室", "A021", 0);
        payItem(v, "CF10010001", "阿司匹林肠溶片", "2", "门诊西药房");
        payItem(v, "CF10010001", "心电图检查", "1", "心电图室");
        v = visit(wang, "MZ10010002", day(0) + " 09:15:00", "消化内科", "刘芳", "消化内科3诊室", "B015", 3);
        payItem(v, "CF10010002", "血常规", "1", "检验科");
        payItem(v, "CF10010002", "腹部彩超", "1", "超声科");
        // 王建国前几天的复诊，各一项心电图检查
        for (int d = 2; d <= 7; d++) {
            v = visit(wang, "MZ1001000" + (d + 1), day(d) + " 09:00:00", "心内科", "张明", "心内科2诊室", "A00" + d, 0);
            payItem(v, "CF1001000" + (d + 1), "心电图检查", "1", "心电图室");
        }
        v = visit(li, "MZ10020001", day(2) + " 10:00:00", "妇科", "陈静", "妇科1诊室", "A008", 0);
        payItem(v, "CF10020001", "妇科B超", "1", "超声科");
        payItem(v, "CF10020001", "宫颈细胞学检查", "1", "病理科");
        v = visit(zhao, "MZ10030001", day(0) + " 08:50:00", "儿科", "王丽", "儿科1诊室", "C006", 2);
        payItem(v, "CF10030001", "小儿氨酚黄那敏颗粒", "2", "门诊西药房");
        payItem(v, "CF10030001", "C反应蛋白", "1", "检验科");

        // 住院：王建国两次住院（一次已出院），李秀英在洛龙院区住院
        Admission a = admission(wang, "ZY20240001", "心内科", day(60), day(52));
        deposit(a, "3000.00", day(60) + " 11:02:00", "现金", "YJ00000001");
        for (int d = 60; d > 52; d--) {
            cost(a, day(d) + " 08:00:00", "床位费", "1", "0%");
            cost(a, day(d) + " 08:00:00", "一级护理", "1", "0%");
        }
        cost(a, day(58) + " 10:00:00", "冠脉造影", "1", "20%");
        a = admission(wang, "ZY20250001", "心内科", day(3), null);
        deposit(a, "2000.00", day(3) + " 10:20:00", "现金", "YJ00000002");
        deposit(a, "1000.00", day(1) + " 15:05:00", "微信", "YJ00000003");
        for (int d = 3; d >= 0; d--) {
            cost(a, day(d) + " 08:00:00", "床位费", "1", "0%");
            cost(a, day(d) + " 08:00:00", "一级护理", "1", "0%");
        }
        cost(a, day(2) + " 09:30:00", "阿托伐他汀钙片", "1", "10%");
        cost(a, day(2) + " 10:00:00", "血常规", "1", "0%");
        cost(a, day(1) + " 14:00:00", "心脏彩超", "1", "0%");
        a = admission(li, "ZY20250002", "洛龙院区骨科", day(5), null);
        deposit(a, "5000.00", day(5) + " 09:40:00", "微信", "YJ00000004");
        for (int d = 5; d >= 0; d--) {
            cost(a, day(d) + " 08:00:00", "床位费", "1", "0%");
            cost(a, day(d) + " 08:00:00", "二级护理", "1", "0%");
        }
        cost(a, day(4) + " 15:00:00", "腰椎MRI平扫", "1", "10%");
        cost(a, day(3) + " 09:00:00", "塞来昔布胶囊", "2", "10%");
        admissions.forEach(adm -> adm.costs.sort((x, y) -> x.feeTime.compareTo(y.feeTime)));

        // 电子发票
        Invoice i = invoice(wang.getCardNo(), wang.getName(), "MZFP00000001", day(10));
        invoiceItem(i, "血常规", "1");
        invoiceItem(i, "尿常规", "1");
        i = invoice("ZY20240001", wang.getName(), "ZYFP00000001", day(52));
        invoiceItem(i, "床位费", "8");
        invoiceItem(i, "一级护理", "8");
        invoiceItem(i, "冠脉造影", "1");
        i = invoice("ZY20250001", wang.getName(), "ZYFP00000002", day(1));
        invoiceItem(i, "床位费", "2");
        invoiceItem(i, "一级护理", "2");
        invoiceItem(i, "阿托伐他汀钙片", "1");
        invoiceItem(i, "血常规", "1");
        i = invoice(li.getCardNo(), li.getName(), "MZFP00000002", day(20));
        invoiceItem(i, "妇科B超", "1");

        // 检验检查报告
        Report r = report(wang, "JY10010001", "1", "血常规", "心内科", day(2) + " 10:30:00", "周强");
        reportItem(r, "白细胞计数", "6.5", "10^9/L", "3.5-9.5", "");
        reportItem(r, "红细胞计数", "4.1", "10^12/L", "4.3-5.8", "L");
        reportItem(r, "血红蛋白", "128", "g/L", "130-175", "L");
        reportItem(r, "血小板计数", "210", "10^9/L", "125-350", "");
        r = report(wang, "JY10010002", "1", "血脂四项", "心内科", day(40) + " 09:10:00", "周强");
        reportItem(r, "总胆固醇", "6.2", "mmol/L", "<5.2", "H");
        reportItem(r, "甘油三酯", "1.5", "mmol/L", "<1.7", "");
        r = report(wang, "JC10010001", "2", "心脏彩超", "心内科", day(1) + " 16:20:00", "孙伟");
        r.checkPart = "心脏";
        r.checkTime = day(1) + " 14:00:00";
        r.description = "各房室腔大小正常，室间隔及左室壁厚度正常，运动协调，左室射血分数62%。";
        r.diagnosis = "心脏结构及功能未见明显异常";
        r = report(li, "JY10020001", "1", "尿常规", "妇科", day(2) + " 11:40:00", "周强");
        reportItem(r, "尿蛋白", "阴性", "", "阴性", "");
        reportItem(r, "尿糖", "阴性", "", "阴性", "");
        reportItem(r, "白细胞", "3", "/μL", "0-25", "");
        r = report(zhao, "JC10030001", "2", "胸部正位片", "儿科", day(0) + " 10:10:00", "何平");
        r.checkPart = "胸部";
        r.checkTime = day(0) + " 09:40:00";
        r.description = "双肺纹理增粗，未见明显实变影，心影大小形态正常。";
        r.diagnosis = "支气管炎表现";
    }

    // ---------------------------------------------------------------- 患者 ScheduleClient

    @Override
    public synchronized FrontResponse<ReponsePatientVo> checkUserInfo(FrontRequest<RequestCardNoVo> request) {
        Patient patient = request.getBody() == null ? null : StandInPatients.byCardNo(request.getBody().getCardNo());
        if (patient == null) {
            return FrontResponse.error(request.getTransactionId(), "未查询到就诊卡信息");
        }
        ContentPatient content = new ContentPatient();
        content.setCardNo(patient.getCardNo());
        content.setPatientName(patient.getName());
        content.setSex(sex(patient));
        content.setIDCardNo(patient.getIdNo());
        ReponsePatientVo body = new ReponsePatientVo();
        body.setContent(content);
        return FrontResponse.success(request.getTransactionId(), body);
    }

    // ---------------------------------------------------------------- 门诊缴费 OutpatientPaymentClient

    /** 待缴费的门诊就诊：有未缴费项目、挂号日期在 bgDate..edDate 内（为空不限） */
    @Override
    public synchronized FrontResponse<List<Register>> getAdmission(FrontRequest<GetAdmissionReq> request) {
        GetAdmissionReq body = request.getBody();
        Patient patient = body == null ? null : StandInPatients.byCardNo(body.getCardNo());
        if (patient == null) {
            return FrontResponse.error(request.getTransactionId(), "未查询到就诊卡信息");
        }
        List<Register> registers = new ArrayList<>();
        for (Visit visit : visits) {
            if (visit.patient == patient && visit.items.stream().anyMatch(item -> !item.paid)
                    && inRange(visit.regDate, body.getBgDate(), body.getEdDate())) {
                Register register = new Register();
                register.setClinicNO(visit.clinicNo);
                register.setRegDate(visit.regDate);
                register.setDeptName(visit.deptName);
                register.setDoctName(visit.doctName);
                registers.add(register);
            }
        }
        return FrontResponse.success(request.getTransactionId(), registers);
    }

    /** 就诊的未缴费项目 */
    @Override
    public synchronized FrontResponse<List<CostDetailVo>> payItem(FrontRequest<PayItemReq> request) {
        PayItemReq body = request.getBody();
        Patient patient = body == null ? null : StandInPatients.byCardNo(body.getCardNo());
        if (patient == null) {
            return FrontResponse.error(request.getTransactionId(), "未查询到就诊卡信息");
        }
        Visit visit = findVisit(patient, body.getAdmId());
        if (visit == null) {
            return FrontResponse.error(request.getTransactionId(), "未查询到门诊就诊记录：" + body.getAdmId());
        }
        List<CostDetailVo> list = new ArrayList<>();
        for (PayItem item : visit.items) {
            if (!item.paid) {
                CostDetailVo vo = new CostDetailVo();
                vo.setRecipeNo(item.recipeNo);
                vo.setRecipeSeq(item.recipeSeq);
                vo.setItemName(item.itemName);
                vo.setUnit(item.unit);
                vo.setUnitPrice(item.unitPrice.toPlainString());
                vo.setQty(item.qty.toPlainString());
                vo.setCost(item.cost().toPlainString());
                vo.setExecDeptName(item.execDeptName);
                list.add(vo);
            }
        }
        return FrontResponse.success(request.getTransactionId(), list);
    }

    /**
     * 门诊缴费确认：clinicNo 及 recipeId（以|分隔的门诊流水号或处方号）所指的未缴费项目记为已缴费，
     * 并开具一张门诊电子发票；导诊信息（remark）为所缴各项目的“项目名^^执行科室”，以||分隔。同一 flowNo 再次确认时返回原收据号。
     */
    @Override
    public synchronized FrontResponse<ComfirmPayNewRes> comfirmPayNew(FrontRequest<ComfirmPayNewReq> request) {
        ComfirmPayNewReq body = request.getBody();
        Patient patient = body == null ? null : StandInPatients.byCardNo(body.getCardNo());
        if (patient == null) {
            return FrontResponse.error(request.getTransactionId(), "未查询到就诊卡信息");
        }
        if (body.getFlowNo() != null && paidFlows.containsKey(body.getFlowNo())) {
            return FrontResponse.success(request.getTransactionId(), payRes(paidFlows.get(body.getFlowNo()), null));
        }
        if (findVisit(patient, body.getClinicNo()) == null) {
            return FrontResponse.error(request.getTransactionId(), "未查询到门诊就诊记录：" + body.getClinicNo());
        }
        Set<String> ids = new HashSet<>();
        ids.add(body.getClinicNo());
        if (body.getRecipeId() != null) {
            ids.addAll(Arrays.asList(body.getRecipeId().split("\\|")));
        }
        List<PayItem> toPay = new ArrayList<>();
        for (Visit visit : visits) {
            if (visit.patient == patient) {
                for (PayItem item : visit.items) {
                    if (!item.paid && (ids.contains(visit.clinicNo) || ids.contains(item.recipeNo))) {
                        toPay.add(item);
                    }
                }
            }
        }
        if (toPay.isEmpty()) {
            return FrontResponse.error(request.getTransactionId(), "该就诊无待缴费项目");
        }
        String receiptId = "SJ" + next();
        Invoice invoice = invoice(patient.getCardNo(), patient.getName(), "MZFP" + next(), LocalDate.now().toString());
        List<String> guide = new ArrayList<>();
        for (PayItem item : toPay) {
            item.paid = true;
            invoiceItem(invoice, item.itemName, item.qty.toPlainString());
            guide.add(item.itemName + "^^" + item.execDeptName);
        }
        if (body.getFlowNo() != null) {
            paidFlows.put(body.getFlowNo(), receiptId);
        }
        return FrontResponse.success(request.getTransactionId(), payRes(receiptId, String.join("||", guide)));
    }

    // ---------------------------------------------------------------- 住院 InHospitalClient

    /** 住院信息：cardNo 为住院号，或就诊卡号（取在院的那次住院） */
    @Override
    public synchronized FrontResponse<GetInpAdmissionResItems> queryInHospInfo(FrontRequest<GetInpAdmissionReq> request) {
        Admission admission = request.getBody() == null ? null : findAdmission(request.getBody().getCardNo());
        if (admission == null) {
            return FrontResponse.error(request.getTransactionId(), "未查询到住院记录");
        }
        GetInpAdmissionResItems body = new GetInpAdmissionResItems();
        body.setInHospNo(admission.inHospNo);
        body.setPatientName(admission.patient.getName());
        body.setDeptName(admission.deptName);
        body.setInDate(admission.inDate);
        body.setTotalConsum(admission.totalCost().toPlainString());
        body.setTotalDepost(admission.totalDeposit().toPlainString());
        body.setDepostBalance(admission.totalDeposit().subtract(admission.totalCost()).toPlainString());
        return FrontResponse.success(request.getTransactionId(), body);
    }

    /** 预交金充值记录，充值时间在 startDate..endDate 内（为空不限） */
    @Override
    public synchronized FrontResponse<List<DepositRecordsItem>> prepayRecord(FrontRequest<GetIPDepositRecordsReq> request) {
        GetIPDepositRecordsReq body = request.getBody();
        Admission admission = body == null ? null : findByInHospNo(body.getInHospNo());
        if (admission == null) {
            return FrontResponse.error(request.getTransactionId(), "未查询到住院记录");
        }
        List<DepositRecordsItem> list = new ArrayList<>();
        for (DepositRecordsItem deposit : admission.deposits) {
            if (inRange(deposit.getRechargeTime(), body.getStartDate(), body.getEndDate())) {
                list.add(copy(deposit));
            }
        }
        return FrontResponse.success(request.getTransactionId(), list);
    }

    /** 日清单：费用日期在 startDate..endDate 内的费用 */
    @Override
    public synchronized FrontResponse<ReponseFeeListVo> queryDailyBill(FrontRequest<GetOrdItemsReq> request) {
        GetOrdItemsReq body = request.getBody();
        Admission admission = body == null ? null : findByInHospNo(body.getInHospNo());
        if (admission == null) {
            return FrontResponse.error(request.getTransactionId(), "未查询到住院记录");
        }
        List<FeeItem> items = new ArrayList<>();
        for (Cost cost : admission.costs) {
            if (inRange(cost.feeTime, body.getStartDate(), body.getEndDate())) {
                FeeItem item = new FeeItem();
                item.setItemName(cost.itemName);
                item.setSpecs(cost.specs);
                item.setUnit(cost.unit);
                item.setUnitPrice(cost.unitPrice.toPlainString());
                item.setQty(cost.qty.toPlainString());
                item.setCost(cost.cost().toPlainString());
                item.setRate(cost.rate);
                items.add(item);
            }
        }
        ReponseFeeListVo vo = new ReponseFeeListVo();
        vo.setName(admission.patient.getName());
        vo.setSex(sex(admission.patient));
        vo.setInDate(admission.inDate);
        vo.setDeptName(admission.deptName);
        vo.setFeeItemList(items);
        return FrontResponse.success(request.getTransactionId(), vo);
    }

    /** 住院费用明细：费用时间在 startDate..endDate 内 */
    @Override
    public synchronized FrontResponse<List<FeeDetail>> patientsCostInfor(FrontRequest<GetOrdItemsReq> request) {
        GetOrdItemsReq body = request.getBody();
        Admission admission = body == null ? null : findByInHospNo(body.getInHospNo());
        if (admission == null) {
            return FrontResponse.error(request.getTransactionId(), "未查询到住院记录");
        }
        List<FeeDetail> list = new ArrayList<>();
        for (Cost cost : admission.costs) {
            if (inRange(cost.feeTime, body.getStartDate(), body.getEndDate())) {
                FeeDetail detail = new FeeDetail();
                detail.setItemName(cost.itemName);
                detail.setSpecs(cost.specs);
                detail.setUnit(cost.unit);
                detail.setUnitPrice(cost.unitPrice.toPlainString());
                detail.setQty(cost.qty.toPlainString());
                detail.setCost(cost.cost().toPlainString());
                detail.setFeeDate(cost.feeTime);
                list.add(detail);
            }
        }
        return FrontResponse.success(request.getTransactionId(), list);
    }

    /** 预交金充值：在院的住院号加一条充值记录；同一 flowNo 再次充值时返回原收据号 */
    @Override
    public synchronized FrontResponse<DepositRes> deposit(FrontRequest<DepositReq> request) {
        DepositReq body = request.getBody();
        Admission admission = body == null ? null : findByInHospNo(body.getInHospNo());
        if (admission == null) {
            return FrontResponse.error(request.getTransactionId(), "未查询到住院记录");
        }
        if (admission.outDate != null) {
            return FrontResponse.error(request.getTransactionId(), "患者已出院，不能充值预交金");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(body.getAmount()).setScale(2);
        } catch (RuntimeException e) {
            return FrontResponse.error(request.getTransactionId(), "充值金额有误");
        }
        if (amount.signum() <= 0) {
            return FrontResponse.error(request.getTransactionId(), "充值金额有误");
        }
        String receiptId = body.getFlowNo() == null ? null : depositFlows.get(body.getFlowNo());
        if (receiptId == null) {
            receiptId = "YJ" + next();
            deposit(admission, amount.toPlainString(), LocalDateTime.now().format(TIME),
                    body.getPayChannel() == null ? "微信" : body.getPayChannel(), receiptId);
            if (body.getFlowNo() != null) {
                depositFlows.put(body.getFlowNo(), receiptId);
            }
        }
        DepositRes res = new DepositRes();
        res.setReceiptId(receiptId);
        return FrontResponse.success(request.getTransactionId(), res);
    }

    // ---------------------------------------------------------------- 医保结算 InHospitalApi

    /** 医保费用明细上传：记下就诊ID */
    @Override
    public synchronized FrontResponse<DetailsUploadResDTO> detailsUpload(FrontRequest<HisDetailsUploadReq> request) {
        if (request.getBody() == null || isBlank(request.getBody().getMdtrtId())) {
            return FrontResponse.error(request.getTransactionId(), "医保就诊ID不能为空");
        }
        uploadedMdtrtIds.add(request.getBody().getMdtrtId());
        return FrontResponse.success(request.getTransactionId(), new DetailsUploadResDTO());
    }

    /** 医保结算确认：须先上传明细；medOrgOrd 须为参保人（certno）的门诊流水号，该就诊的项目记为已缴费 */
    @Override
    public synchronized FrontResponse<OutpatientYbPaymentResDTO> outpatientYbPayment(FrontRequest<ComfirmPayYbNewReq> request) {
        ComfirmPayYbNewReq body = request.getBody();
        if (body == null || !uploadedMdtrtIds.contains(body.getMdtrtId())) {
            return FrontResponse.error(request.getTransactionId(), "未上传医保费用明细");
        }
        Visit visit = findVisit(StandInPatients.byIdNo(body.getCertno()), body.getMedOrgOrd());
        if (visit == null) {
            return FrontResponse.error(request.getTransactionId(), "未查询到门诊就诊记录：" + body.getMedOrgOrd());
        }
        visit.items.forEach(item -> item.paid = true);
        return FrontResponse.success(request.getTransactionId(), new OutpatientYbPaymentResDTO());
    }

    // ---------------------------------------------------------------- 发票与物价 InvoiceClient

    /** 电子发票列表：cardNo 为就诊卡号（门诊发票）或住院号（该次住院的发票） */
    @Override
    public synchronized FrontResponse<ReponseInvoiceInfoVo> invoiceList(FrontRequest<RequestCardNoVo> request) {
        String owner = request.getBody() == null ? null : request.getBody().getCardNo();
        if (StandInPatients.byCardNo(owner) == null && findByInHospNo(owner) == null) {
            return FrontResponse.error(request.getTransactionId(), "未查询到就诊卡或住院号：" + owner);
        }
        List<InvoiceInfo> list = new ArrayList<>();
        for (Invoice invoice : invoices) {
            if (invoice.owner.equals(owner)) {
                InvoiceInfo info = new InvoiceInfo();
                info.setInvoiceNo(invoice.invoiceNo);
                info.setInvoiceCode(invoice.invoiceCode);
                info.setAmount(invoice.amount.toPlainString());
                info.setInvoiceDate(invoice.invoiceDate);
                info.setInvoiceUrl("https://einvoice.standin.local/" + invoice.invoiceNo + ".pdf");
                list.add(info);
            }
        }
        ReponseInvoiceInfoVo vo = new ReponseInvoiceInfoVo();
        vo.setResult("1");
        vo.setElecInvoice(list);
        return FrontResponse.success(request.getTransactionId(), vo);
    }

    /** 发票详情（按发票号） */
    @Override
    public synchronized FrontResponse<ReponseInvoiceDetailVo> invoiceDetails(FrontRequest<RequestCardNoVo> request) {
        String invoiceNo = request.getBody() == null ? null : request.getBody().getInvoiceNo();
        for (Invoice invoice : invoices) {
            if (invoice.invoiceNo.equals(invoiceNo)) {
                ReponseInvoiceDetailVo vo = new ReponseInvoiceDetailVo();
                vo.setResult("1");
                vo.setInvoiceNo(invoice.invoiceNo);
                vo.setPatientName(invoice.patientName);
                vo.setAmount(invoice.amount.toPlainString());
                vo.setInvoiceDate(invoice.invoiceDate);
                List<FeeDetailListVo> items = new ArrayList<>();
                invoice.items.forEach(item -> items.add(copy(item)));
                vo.setFeeDetailList(items);
                return FrontResponse.success(request.getTransactionId(), vo);
            }
        }
        return FrontResponse.error(request.getTransactionId(), "未查询到发票：" + invoiceNo);
    }

    /** 物价公示：整个收费项目目录（名称检索与分页由调用方做） */
    @Override
    public synchronized FrontResponse<ReponseFeeDetailRecordVo> priceDisclosure(FrontRequest<ReponseItemVo> request) {
        List<FeeDetailListVo> list = new ArrayList<>();
        catalogue.values().forEach(item -> list.add(copy(item)));
        ReponseFeeDetailRecordVo vo = new ReponseFeeDetailRecordVo();
        vo.setResult("1");
        vo.setFeeDetailList(list);
        return FrontResponse.success(request.getTransactionId(), vo);
    }

    // ---------------------------------------------------------------- 报告 NetReportClient

    /** 报告列表：按就诊卡号，reportType 与报告日期 startDate..endDate 为空时不限，新的在前 */
    @Override
    public synchronized FrontResponse<List<GetReportListsRes>> queryReportHosList(FrontRequest<ListReportHosReq> request) {
        ListReportHosReq body = request.getBody();
        Patient patient = body == null ? null : StandInPatients.byCardNo(body.getCardNo());
        if (patient == null) {
            return FrontResponse.error(request.getTransactionId(), "未查询到就诊卡信息");
        }
        List<GetReportListsRes> list = new ArrayList<>();
        for (Report report : reports) {
            if (report.patient == patient && (isBlank(body.getReportType()) || body.getReportType().equals(report.reportType))
                    && inRange(report.reportTime, body.getStartDate(), body.getEndDate())) {
                GetReportListsRes res = new GetReportListsRes();
                res.setReportId(report.reportId);
                res.setReportType(report.reportType);
                res.setReportName(report.reportName);
                res.setPatientName(patient.getName());
                res.setDeptName(report.deptName);
                res.setReportTime(report.reportTime);
                list.add(res);
            }
        }
        list.sort((x, y) -> y.getReportTime().compareTo(x.getReportTime()));
        return FrontResponse.success(request.getTransactionId(), list);
    }

    /** 检验报告详情 */
    @Override
    public synchronized FrontResponse<ReportDetailRes> queryReportDetail(FrontRequest<ReportDetailReq> request) {
        ReportDetailReq body = request.getBody();
        Report report = body == null ? null : findReport(body.getReportId(), "1", body.getCardNo());
        if (report == null) {
            return FrontResponse.error(request.getTransactionId(), "未查询到检验报告：" + (body == null ? null : body.getReportId()));
        }
        ReportDetailRes res = new ReportDetailRes();
        res.setReportId(report.reportId);
        res.setReportName(report.reportName);
        res.setPatientName(report.patient.getName());
        res.setDeptName(report.deptName);
        res.setReportTime(report.reportTime);
        res.setReportDoctor(report.reportDoctor);
        List<ReportDetailRes.Item> items = new ArrayList<>();
        for (ReportDetailRes.Item item : report.items) {
            items.add(reportItem(null, item.getItemName(), item.getResult(), item.getUnit(), item.getReferenceRange(), item.getAbnormalFlag()));
        }
        res.setItems(items);
        return FrontResponse.success(request.getTransactionId(), res);
    }

    /** 检查报告详情 */
    @Override
    public synchronized FrontResponse<CheckReportDetailsRes> queryCheckReportDetail(FrontRequest<CheckReportDetailsReq> request) {
        CheckReportDetailsReq body = request.getBody();
        Report report = body == null ? null : findReport(body.getReportId(), "2", body.getCardNo());
        if (report == null) {
            return FrontResponse.error(request.getTransactionId(), "未查询到检查报告：" + (body == null ? null : body.getReportId()));
        }
        CheckReportDetailsRes res = new CheckReportDetailsRes();
        res.setReportId(report.reportId);
        res.setReportName(report.reportName);
        res.setPatientName(report.patient.getName());
        res.setCheckPart(report.checkPart);
        res.setCheckTime(report.checkTime);
        res.setReportTime(report.reportTime);
        res.setDescription(report.description);
        res.setDiagnosis(report.diagnosis);
        res.setReportDoctor(report.reportDoctor);
        return FrontResponse.success(request.getTransactionId(), res);
    }

    /** 身份证号的全部住院号（没有住院时为空列表） */
    @Override
    public synchronized FrontResponse<List<InHospitalNumByIdCardVo>> getInHospitalNumByIdCard(FrontRequest<InHospitalNumByIdCardReq> request) {
        Patient patient = request.getBody() == null ? null : StandInPatients.byIdNo(request.getBody().getIdenno());
        if (patient == null) {
            return FrontResponse.error(request.getTransactionId(), "未查询到该身份证号的患者");
        }
        List<InHospitalNumByIdCardVo> list = new ArrayList<>();
        for (Admission admission : admissions) {
            if (admission.patient == patient) {
                InHospitalNumByIdCardVo vo = new InHospitalNumByIdCardVo();
                vo.setInpatientNo(admission.inHospNo);
                vo.setPatientName(patient.getName());
                vo.setDeptName(admission.deptName);
                vo.setInDate(admission.inDate);
                vo.setOutDate(admission.outDate);
                list.add(vo);
            }
        }
        return FrontResponse.success(request.getTransactionId(), list);
    }

    // ---------------------------------------------------------------- 候诊 WaitingQueueClient

    /** 候诊队列：请求体为就诊卡ID，队列为今天挂号的就诊 */
    @Override
    public synchronized FrontResponse<List<PatientQueueInfo>> getPatientQueue(FrontRequest<String> request) {
        Patient patient = StandInPatients.byCardId(request.getBody());
        if (patient == null) {
            return FrontResponse.error(request.getTransactionId(), "未查询到就诊卡信息");
        }
        List<PatientQueueInfo> list = new ArrayList<>();
        String today = LocalDate.now().toString();
        for (Visit visit : visits) {
            if (visit.patient == patient && visit.regDate.startsWith(today)) {
                PatientQueueInfo info = new PatientQueueInfo();
                info.setPatientName(patient.getName());
                info.setDeptName(visit.deptName);
                info.setDoctorName(visit.doctName);
                info.setRoomName(visit.roomName);
                info.setQueueNo(visit.queueNo);
                info.setWaitingCount(visit.waitingCount);
                info.setStatus(visit.waitingCount == 0 ? "就诊中" : "候诊中");
                list.add(info);
            }
        }
        return FrontResponse.success(request.getTransactionId(), list);
    }

    // ---------------------------------------------------------------- 数据与小工具

    private void buildCatalogue() {
        catalog("250101001", "血常规", "五分类", "次", "20.00");
        catalog("250101002", "尿常规", "", "次", "15.00");
        catalog("250301001", "肝功能", "12项", "次", "60.00");
        catalog("250302001", "肾功能", "3项", "次", "35.00");
        catalog("250303001", "血脂四项", "", "次", "40.00");
        catalog("250401001", "C反应蛋白", "", "次", "30.00");
        catalog("270300001", "宫颈细胞学检查", "", "次", "80.00");
        catalog("310701001", "心电图检查", "12导联", "次", "25.00");
        catalog("220201001", "腹部彩超", "肝胆胰脾", "次", "120.00");
        catalog("220202001", "心脏彩超", "", "次", "200.00");
        catalog("220203001", "妇科B超", "", "次", "90.00");
        catalog("210300001", "胸部CT平扫", "", "次", "260.00");
        catalog("210400001", "腰椎MRI平扫", "", "次", "450.00");
        catalog("320500001", "冠脉造影", "", "次", "3200.00");
        catalog("110900001", "床位费", "普通病房", "床日", "60.00");
        catalog("120100001", "一级护理", "", "日", "30.00");
        catalog("120100002", "二级护理", "", "日", "20.00");
        catalog("X00000001", "阿司匹林肠溶片", "100mg*30片", "盒", "15.50");
        catalog("X00000002", "阿托伐他汀钙片", "20mg*7片", "盒", "28.50");
        catalog("X00000003", "塞来昔布胶囊", "0.2g*6粒", "盒", "36.00");
        catalog("X00000004", "小儿氨酚黄那敏颗粒", "6g*10袋", "盒", "12.80");
    }

    private void catalog(String code, String name, String specs, String unit, String price) {
        FeeDetailListVo item = new FeeDetailListVo();
        item.setItemCode(code);
        item.setItemName(name);
        item.setSpecs(specs);
        item.setUnit(unit);
        item.setPrice(price);
        catalogue.put(name, item);
    }

    private Visit visit(Patient patient, String clinicNo, String regDate, String dept, String doctor, String room,
                        String queueNo, int waitingCount) {
        Visit visit = new Visit();
        visit.patient = patient;
        visit.clinicNo = clinicNo;
        visit.regDate = regDate;
        visit.deptName = dept;
        visit.doctName = doctor;
        visit.roomName = room;
        visit.queueNo = queueNo;
        visit.waitingCount = waitingCount;
        visits.add(visit);
        return visit;
    }

    private void payItem(Visit visit, String recipeNo, String name, String qty, String execDept) {
        FeeDetailListVo cat = catalogue.get(name);
        PayItem item = new PayItem();
        item.recipeNo = recipeNo;
        item.recipeSeq = String.valueOf(visit.items.size() + 1);
        item.itemName = name;
        item.unit = cat.getUnit();
        item.unitPrice = new BigDecimal(cat.getPrice());
        item.qty = new BigDecimal(qty);
        item.execDeptName = execDept;
        visit.items.add(item);
    }

    private Admission admission(Patient patient, String inHospNo, String dept, String inDate, String outDate) {
        Admission admission = new Admission();
        admission.patient = patient;
        admission.inHospNo = inHospNo;
        admission.deptName = dept;
        admission.inDate = inDate;
        admission.outDate = outDate;
        admissions.add(admission);
        return admission;
    }

    private void deposit(Admission admission, String money, String time, String channel, String receiptId) {
        DepositRecordsItem item = new DepositRecordsItem();
        item.setRechargeMoney(money);
        item.setRechargeTime(time);
        item.setPayChannel(channel);
        item.setReceiptId(receiptId);
        admission.deposits.add(item);
    }

    private void cost(Admission admission, String time, String name, String qty, String rate) {
        FeeDetailListVo cat = catalogue.get(name);
        Cost cost = new Cost();
        cost.feeTime = time;
        cost.itemName = name;
        cost.specs = cat.getSpecs();
        cost.unit = cat.getUnit();
        cost.unitPrice = new BigDecimal(cat.getPrice());
        cost.qty = new BigDecimal(qty);
        cost.rate = rate;
        admission.costs.add(cost);
    }

    private Invoice invoice(String owner, String patientName, String invoiceNo, String date) {
        Invoice invoice = new Invoice();
        invoice.owner = owner;
        invoice.invoiceNo = invoiceNo;
        invoice.invoiceCode = "62030" + date.substring(0, 4);
        invoice.patientName = patientName;
        invoice.invoiceDate = date;
        invoices.add(invoice);
        return invoice;
    }

    /** 发票加一项，金额 = 单价 × 数量 */
    private void invoiceItem(Invoice invoice, String name, String qty) {
        FeeDetailListVo cat = catalogue.get(name);
        invoice.items.add(copy(cat));
        invoice.amount = invoice.amount.add(new BigDecimal(cat.getPrice()).multiply(new BigDecimal(qty))).setScale(2);
    }

    private Report report(Patient patient, String id, String type, String name, String dept, String time, String doctor) {
        Report report = new Report();
        report.patient = patient;
        report.reportId = id;
        report.reportType = type;
        report.reportName = name;
        report.deptName = dept;
        report.reportTime = time;
        report.reportDoctor = doctor;
        reports.add(report);
        return report;
    }

    private ReportDetailRes.Item reportItem(Report report, String name, String result, String unit, String range, String flag) {
        ReportDetailRes.Item item = new ReportDetailRes.Item();
        item.setItemName(name);
        item.setResult(result);
        item.setUnit(unit);
        item.setReferenceRange(range);
        item.setAbnormalFlag(flag);
        if (report != null) {
            report.items.add(item);
        }
        return item;
    }

    private Visit findVisit(Patient patient, String clinicNo) {
        for (Visit visit : visits) {
            if (visit.patient == patient && visit.clinicNo.equals(clinicNo)) {
                return visit;
            }
        }
        return null;
    }

    private Admission findByInHospNo(String inHospNo) {
        for (Admission admission : admissions) {
            if (admission.inHospNo.equals(inHospNo)) {
                return admission;
            }
        }
        return null;
    }

    /** 住院号，或就诊卡号的在院住院记录 */
    private Admission findAdmission(String cardNoOrInHospNo) {
        Admission admission = findByInHospNo(cardNoOrInHospNo);
        if (admission != null) {
            return admission;
        }
        Patient patient = StandInPatients.byCardNo(cardNoOrInHospNo);
        for (Admission a : admissions) {
            if (a.patient == patient && a.outDate == null) {
                return a;
            }
        }
        return null;
    }

    /** 报告号与类型相符；cardNo 不为空时须是报告患者的卡 */
    private Report findReport(String reportId, String type, String cardNo) {
        for (Report report : reports) {
            if (report.reportId.equals(reportId) && report.reportType.equals(type)
                    && (isBlank(cardNo) || report.patient.getCardNo().equals(cardNo))) {
                return report;
            }
        }
        return null;
    }

    private static ComfirmPayNewRes payRes(String receiptId, String remark) {
        ComfirmPayNewRes res = new ComfirmPayNewRes();
        res.setReceiptId(receiptId);
        res.setRemark(remark);
        return res;
    }

    private static DepositRecordsItem copy(DepositRecordsItem source) {
        DepositRecordsItem item = new DepositRecordsItem();
        item.setRechargeMoney(source.getRechargeMoney());
        item.setRechargeTime(source.getRechargeTime());
        item.setPayChannel(source.getPayChannel());
        item.setReceiptId(source.getReceiptId());
        return item;
    }

    private static FeeDetailListVo copy(FeeDetailListVo source) {
        FeeDetailListVo item = new FeeDetailListVo();
        item.setItemCode(source.getItemCode());
        item.setItemName(source.getItemName());
        item.setSpecs(source.getSpecs());
        item.setUnit(source.getUnit());
        item.setPrice(source.getPrice());
        return item;
    }

    /** 8位流水号 */
    private String next() {
        return String.format("%08d", ++sequence);
    }

    /** 今天往前 n 天，yyyy-MM-dd */
    private static String day(int n) {
        return LocalDate.now().minusDays(n).toString();
    }

    /** 按日期（前10位 yyyy-MM-dd）比较，边界为空时不限 */
    private static boolean inRange(String time, String from, String to) {
        String date = time.substring(0, 10);
        return (isBlank(from) || date.compareTo(from.trim().substring(0, Math.min(10, from.trim().length()))) >= 0)
                && (isBlank(to) || date.compareTo(to.trim().substring(0, Math.min(10, to.trim().length()))) <= 0);
    }

    private static String sex(Patient patient) {
        return patient.getGender() == 1 ? "男" : "女";
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
