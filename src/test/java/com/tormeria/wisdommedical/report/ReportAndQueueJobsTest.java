/*
 * Calls the report and waiting-queue endpoints through MockMvc and checks the wrapped answer. A
 * known card or report gives code "1" with the data HIS returned. An unknown one gives code "0"
 * with HIS's message passed on as msg. The report list, the two report details and the inpatient
 * number lookup are JSON POSTs made through postJson. The queue lookup is a GET with a cardId
 * parameter.
 */
package com.tormeria.wisdommedical.report;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItems;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.tormeria.wisdommedical.JobTest;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/**
 * J14–J18: electronic reports (NetReportController) and the waiting queue (WaitingQueueController), answered by
 * the HIS stand-in for 王建国 (card 0001000101, card id C1001, ID 62030219750312001X).
 */
class ReportAndQueueJobsTest extends JobTest {

    /**
     * Every POST here must return HTTP 200, including the error cases. An error shows only as code
     * "0" in the body.
     */
    private ResultActions postJson(String url, String json) throws Exception {
        return mockMvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(json))
                .andExpect(status().isOk());
    }

    @Test
    void j14ReportList() throws Exception {
        // containsInAnyOrder requires exactly these three report ids, in any order. The patient
        // name is checked on the first entry only.
        postJson("/api/v1/report/list/getReport", "{\"cardNo\":\"0001000101\"}")
                .andExpect(jsonPath("$.code").value("1"))
                .andExpect(jsonPath("$.data[*].reportId").value(containsInAnyOrder("JY10010001", "JY10010002", "JC10010001")))
                .andExpect(jsonPath("$.data[0].patientName").value("王建国"));
    }

    @Test
    void j15InspectionReportDetail() throws Exception {
        // The length check fixes the item count at 4, while hasItems only checks that two of the
        // names are present.
        postJson("/api/v1/report/detail/inspect", "{\"cardNo\":\"0001000101\",\"reportId\":\"JY10010001\"}")
                .andExpect(jsonPath("$.code").value("1"))
                .andExpect(jsonPath("$.data.reportName").value("血常规"))
                .andExpect(jsonPath("$.data.items.length()").value(4))
                .andExpect(jsonPath("$.data.items[*].itemName").value(hasItems("白细胞计数", "血红蛋白")));
    }

    @Test
    void j16CheckReportDetail() throws Exception {
        postJson("/api/v1/report/detail/check", "{\"cardNo\":\"0001000101\",\"reportId\":\"JC10010001\"}")
                .andExpect(jsonPath("$.code").value("1"))
                .andExpect(jsonPath("$.data.reportName").value("心脏彩超"))
                .andExpect(jsonPath("$.data.checkPart").value("心脏"))
                .andExpect(jsonPath("$.data.diagnosis").value("心脏结构及功能未见明显异常"));
    }

    @Test
    void j17InHospitalNumByIdCard() throws Exception {
        // The ID card number is sent under the key idenno, and both inpatient numbers for it must
        // come back.
        postJson("/api/v1/report/getInHospitalNumByIdCard", "{\"idenno\":\"62030219750312001X\"}")
                .andExpect(jsonPath("$.code").value("1"))
                .andExpect(jsonPath("$.data[*].inpatientNo").value(containsInAnyOrder("ZY20240001", "ZY20250001")));
    }

    @Test
    void j18PatientWaitingQueue() throws Exception {
        // The queue is looked up by card id (C1001), not by card number. Exactly one queue entry
        // is expected.
        mockMvc.perform(get("/api/v1/waiting-queue/getPatientQueue").param("cardId", "C1001"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.code").value("1"))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].queueNo").value("B015"))
                .andExpect(jsonPath("$.data[0].waitingCount").value(3));
    }

    /** HIS answers code "0" for an unknown card or report: the answer is code "0" with HIS's message. */
    @Test
    void unknownCardOrReportGivesHisError() throws Exception {
        // An unknown card number gives HIS's card-not-found message.
        postJson("/api/v1/report/list/getReport", "{\"cardNo\":\"0009999999\"}")
                .andExpect(jsonPath("$.code").value("0"))
                .andExpect(jsonPath("$.msg").value("未查询到就诊卡信息"));
        // An unknown report id gives a message that names the id it failed to find.
        postJson("/api/v1/report/detail/inspect", "{\"cardNo\":\"0001000101\",\"reportId\":\"JY99999999\"}")
                .andExpect(jsonPath("$.code").value("0"))
                .andExpect(jsonPath("$.msg").value("未查询到检验报告：JY99999999"));
        // HTTP status is not checked here; only code and msg are.
        mockMvc.perform(get("/api/v1/waiting-queue/getPatientQueue").param("cardId", "C9999"))
                .andExpect(jsonPath("$.code").value("0"))
                .andExpect(jsonPath("$.msg").value("未查询到就诊卡信息"));
    }
}
