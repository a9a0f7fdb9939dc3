/*
 * Appends payment notifications to a history and lists every notification recorded for one
 * merchant order number.
 */
package com.tormeria.wisdommedical.mapper;

import java.util.List;

import com.tormeria.wisdommedical.model.PaymentHistory;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Mapper;

/**
 * 支付通知历史 (payment_history)
 */
@Mapper
public interface PaymentHistoryMapper {

    int insert(PaymentHistory record);

    List<PaymentHistory> selectListByOuttradeno(@Param("outTradeNo") String outTradeNo);
}
