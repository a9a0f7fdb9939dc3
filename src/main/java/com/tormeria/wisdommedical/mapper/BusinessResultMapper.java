/*
 * Inserts and updates the records of HIS business requests with their request, response and error
 * details.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.BusinessResultEntity;
import org.apache.ibatis.annotations.Mapper;

/**
 * 业务处理结果 (business_result)
 */
@Mapper
public interface BusinessResultMapper {

    int insertSelective(BusinessResultEntity record);

    int updateByPrimaryKeySelective(BusinessResultEntity record);
}
