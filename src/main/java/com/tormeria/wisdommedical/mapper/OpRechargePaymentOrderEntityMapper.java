/*
 * Keeps outpatient pay orders. One outpatient id may have several, such as a payment and a refund,
 * which is why there are both single and list finders.
 */
package com.tormeria.wisdommedical.mapper;

import java.util.List;

import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Mapper;

/**
 * 门诊缴费支付订单 (op_recharge_payment_order)
 */
@Mapper
public interface OpRechargePaymentOrderEntityMapper {

    int insertSelective(OpRechargePaymentOrderEntity record);

    int updateByPrimaryKey(OpRechargePaymentOrderEntity record);

    int updateByPrimaryKeySelective(OpRechargePaymentOrderEntity record);

    OpRechargePaymentOrderEntity selectByOutPatientId(@Param("outPatientId") String outPatientId);

    /**
     * orderType is text here while OrderTypeEnum values are integers, so the value is passed as
     * text, e.g. "2" for a refund order.
     */
    OpRechargePaymentOrderEntity selectByOutPatientAndOrderType(@Param("outPatientId") String outPatientId, @Param("orderType") String orderType);

    List<OpRechargePaymentOrderEntity> selectListByOutPatientId(@Param("outPatientId") String outPatientId);
}
