/*
 * Stores the item lines of an outpatient payment order and lists them by the outpatient id that
 * ties them to the order.
 */
package com.tormeria.wisdommedical.mapper;

import java.util.List;

import com.tormeria.wisdommedical.model.OpBusinessOrderDetailEntity;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Mapper;

/**
 * 门诊缴费订单明细 (op_business_order_detail)
 */
@Mapper
public interface OpBusinessOrderDetailEntityMapper {

    int insertSelective(OpBusinessOrderDetailEntity record);

    List<OpBusinessOrderDetailEntity> selectByOutPatientId(@Param("outPatientId") String outPatientId);
}
