/*
 * Inserts one inpatient check record whose openId and inpatient number carry a per-run suffix,
 * then reads it back through both lookups and checks that each finds exactly that row with the
 * matching fields.
 */
package com.tormeria.wisdommedical.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.tormeria.wisdommedical.JobTest;
import com.tormeria.wisdommedical.model.InpatientCheckRecordEntity;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * J24: inpatient check records, written and read back by openId and by inpatient number.
 */
class InpatientCheckRecordJobTest extends JobTest {

    @Autowired
    private InpatientCheckRecordEntityService inpatientCheckRecordEntityService;

    @Test
    void j24InsertAndListByOpenIdAndInpatientNumber() {
        // The base-36 nanoTime suffix keeps this run's keys apart from rows left by earlier runs,
        // so both size checks below can expect exactly one match.
        String run = Long.toString(System.nanoTime(), 36);
        InpatientCheckRecordEntity record = InpatientCheckRecordEntity.builder()
                .openId("oT2" + run).inHospNo("ZYT2" + run).organCode("jcszxyy").organName("金昌市中心医院")
                .phone("13800000001").build();

        // The insert returns one affected row and fills the generated id on the builder-made
        // record; the inpatient-number lookup later compares against that id.
        assertEquals(1, inpatientCheckRecordEntityService.insert(record));
        assertNotNull(record.getId());

        List<InpatientCheckRecordEntity> byOpenId = inpatientCheckRecordEntityService.selectAllByOpenIdAfter("oT2" + run);
        assertEquals(1, byOpenId.size());
        assertEquals("ZYT2" + run, byOpenId.get(0).getInHospNo());
        // The builder never sets the create time, so a non-null value here shows it was filled
        // when the row was written.
        assertNotNull(byOpenId.get(0).getCreateTime());

        List<InpatientCheckRecordEntity> byInHospNo = inpatientCheckRecordEntityService.selectAllByinHospNo("ZYT2" + run);
        assertEquals(1, byInHospNo.size());
        assertEquals(record.getId(), byInHospNo.get(0).getId());
        assertEquals("oT2" + run, byInHospNo.get(0).getOpenId());
    }
}
