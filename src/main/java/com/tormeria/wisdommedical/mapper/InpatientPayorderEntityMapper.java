/*
 * Keeps the pay and refund orders for an inpatient deposit detail.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.InpatientPayorderEntity;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Mapper;

/**
 * 住院预交金支付订单 (inpatient_payorder)
 */
@Mapper
public interface InpatientPayorderEntityMapper {

    int insertSelective(InpatientPayorderEntity record);

    int updateByPrimaryKey(InpatientPayorderEntity record);

    /**
     * One detail can own both a payment order and a refund order, so orderType (OrderTypeEnum)
     * picks which one is returned.
     */
    InpatientPayorderEntity selectByInpatientDepositId(@Param("inpatientDepositId") Long inpatientDepositId, @Param("orderType") Byte orderType);
}
