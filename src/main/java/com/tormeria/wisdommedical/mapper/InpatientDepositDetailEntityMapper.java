/*
 * Creates and updates inpatient deposit top-up details, found by id or by order number.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Mapper;

/**
 * 住院预交金充值明细 (inpatient_deposit_detail)
 */
@Mapper
public interface InpatientDepositDetailEntityMapper {

    int insertSelective(InpatientDepositDetailEntity record);

    int updateByPrimaryKey(InpatientDepositDetailEntity record);

    int updateByPrimaryKeySelective(InpatientDepositDetailEntity record);

    /**
     * orderSeq is the merchant order number that the payment carries.
     */
    InpatientDepositDetailEntity selectByOrderSeq(@Param("orderSeq") String orderSeq);
}
