package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.model.InpatientCheckRecordEntity;

import java.util.List;

/**
 * Persistence operations for inpatient check records, queried either by openId or by inpatient
 * number.
 */
public interface InpatientCheckRecordEntityService {

    /**
     * Returns an int count from the insert.
     */
    int insert(InpatientCheckRecordEntity record);

    /**
     * Lists the records tied to the given openId.
     */
    List<InpatientCheckRecordEntity> selectAllByOpenIdAfter(String openId);

    /**
     * Lists the records tied to the given inpatient number.
     */
    List<InpatientCheckRecordEntity> selectAllByinHospNo(String inHospNo);

}
