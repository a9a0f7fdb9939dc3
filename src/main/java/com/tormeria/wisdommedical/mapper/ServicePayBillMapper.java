/*
 * Writes pay and refund bills and counts the bills that carry a given refund number.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import org.apache.ibatis.annotations.Mapper;

/**
 * 支付/退款账单 (service_pay_bill)
 */
@Mapper
public interface ServicePayBillMapper {

    int insertSelective(ServicePayBillEntity record);

    int countByRefundNo(String refundNo);
}
