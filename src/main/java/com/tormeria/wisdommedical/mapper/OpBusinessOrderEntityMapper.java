/*
 * Stores outpatient payment orders, found one at a time by outpatient id, and lists a user's
 * orders for a card.
 */
package com.tormeria.wisdommedical.mapper;

import java.util.List;

import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Mapper;

/**
 * 门诊缴费业务订单 (op_business_order)
 */
@Mapper
public interface OpBusinessOrderEntityMapper {

    int insertSelective(OpBusinessOrderEntity record);

    int updateByPrimaryKey(OpBusinessOrderEntity record);

    OpBusinessOrderEntity selectByOutPatientId(@Param("outPatientId") String outPatientId);

    /**
     * Takes an entity as the filter; the card number and user id on it select the rows.
     */
    List<OpBusinessOrderEntity> selectByCardNoAndUserId(OpBusinessOrderEntity record);
}
