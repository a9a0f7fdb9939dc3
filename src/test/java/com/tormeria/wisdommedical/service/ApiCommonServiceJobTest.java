/*
 * Sends HL7 v3 ClinicalDocument XML, built by clinicalDocument, to ApiCommonService.commonApi. For
 * code JH0421 the answer must be an MCCI_IN000002UV01 message that carries the code and an
 * acknowledgement with typeCode AA. The test then polls /push/subscribe for a notice whose 就诊时间
 * value is this run's date. The appointment_record row inserted first links card 0001000101 to
 * user U1001, which the push then needs. For other codes the answer is an empty string.
 */
package com.tormeria.wisdommedical.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.stub.StandInHttpServer;
import com.tormeria.wisdommedical.JobTest;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * J22: platform XML pushed to ApiCommonService.commonApi. A JH0421 ClinicalDocument is acknowledged and sends the
 * inspection notice to the patient's mini program (through the user centre and push centre stand-ins).
 */
class ApiCommonServiceJobTest extends JobTest {

    @Autowired
    private ApiCommonService apiCommonService;

    @Autowired
    private StandInHttpServer standIn;

    /**
     * Only the typeId extension (the message code) and effectiveTime change between calls. The
     * card number, patient, author and department are fixed.
     */
    private static String clinicalDocument(String code, String effectiveTime) {
        return "<ClinicalDocument xmlns=\"urn:hl7-org:v3\">"
                + "<typeId root=\"2.16.840.1.113883.1.3\" extension=\"" + code + "\"/>"
                + "<effectiveTime value=\"" + effectiveTime + "\"/>"
                + "<recordTarget><patientRole><id root=\"2.16.156.10011.1.11\" extension=\"0001000101\"/>"
                + "<patient><name>王建国</name></patient></patientRole></recordTarget>"
                + "<author><assignedAuthor><assignedPerson><name>周强</name></assignedPerson></assignedAuthor></author>"
                + "<participant><associatedEntity><scopingOrganization><name>检验科</name></scopingOrganization>"
                + "</associatedEntity></participant></ClinicalDocument>";
    }

    @Test
    void j22Jh0421AcknowledgedAndInspectionNoticePushed() throws Exception {
        // the registration that ties card 0001000101 to user U1001 of the user centre
        jdbcTemplate.update("INSERT INTO appointment_record (patientCardNo, patientName, userId) VALUES (?, ?, ?)",
                "0001000101", "王建国", "U1001");
        // a date of this run, to tell this push from others
        LocalDate day = LocalDate.of(2000, 1, 1).plusDays(Math.floorMod(System.nanoTime(), 7000));
        // effectiveTime has the form yyyyMMdd followed by 083000. For example, 2000-02-01 gives
        // "20000201083000".
        String answer = apiCommonService.commonApi(clinicalDocument("JH0421",
                day.toString().replace("-", "") + "083000"));

        assertTrue(answer.startsWith("<MCCI_IN000002UV01"), answer);
        assertTrue(answer.contains("extension=\"JH0421\"") && answer.contains("<acknowledgement typeCode=\"AA\">"));
        // The push shows only the date, so 2000-02-01 becomes "2000年02月01日".
        String date = String.format("%d年%02d月%02d日", day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        JSONObject push = null;
        // This searches every body received, not only new ones, so only the run's date keeps it
        // from matching an older push. The wait is up to 100 rounds of 100 ms.
        for (int i = 0; i < 100 && push == null; i++) {
            // The null checks skip bodies from other templates that have no data or no 就诊时间 field.
            push = standIn.received("/push/subscribe").stream().map(JSON::parseObject)
                    .filter(p -> p.getJSONObject("data") != null && p.getJSONObject("data").getJSONObject("就诊时间") != null
                            && date.equals(p.getJSONObject("data").getJSONObject("就诊时间").getString("value")))
                    .findFirst().orElse(null);
            if (push == null) {
                Thread.sleep(100);
            }
        }
        assertNotNull(push, "no inspection notice pushed for " + date);
        assertEquals("oWxStandIn0001", push.getString("openId"));
        assertEquals("appointment_reminder", push.getString("templateCode"));
        assertEquals("王建国", push.getJSONObject("data").getJSONObject("就诊人").getString("value"));
    }

    @Test
    void otherCodeGivesEmptyAnswer() {
        // JH0308 is not handled, and the answer is an empty string rather than null.
        assertEquals("", apiCommonService.commonApi(clinicalDocument("JH0308", "20240101083000")));
    }
}
