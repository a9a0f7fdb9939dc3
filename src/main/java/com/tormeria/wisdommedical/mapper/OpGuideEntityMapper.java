/*
 * Saves outpatient guide information and reads it back by outpatient id.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.OpGuideEntity;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Mapper;

/**
 * 门诊导诊信息 (op_guide)
 */
@Mapper
public interface OpGuideEntityMapper {

    int insertSelective(OpGuideEntity record);

    OpGuideEntity selectByOutPatientId(@Param("outPatientId") String outPatientId);
}
