/*
 * Stores each inpatient information lookup and finds lookups again by the user's openId or by
 * inpatient number.
 */
package com.tormeria.wisdommedical.mapper;

import java.util.List;

import com.tormeria.wisdommedical.model.InpatientCheckRecordEntity;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Mapper;

/**
 * 住院信息查询记录 (inpatient_check_record)
 */
@Mapper
public interface InpatientCheckRecordEntityMapper {

    int insert(InpatientCheckRecordEntity record);

    List<InpatientCheckRecordEntity> selectAllByOpenIdAfter(@Param("openId") String openId);

    List<InpatientCheckRecordEntity> selectAllByinHospNo(@Param("inHospNo") String inHospNo);
}
