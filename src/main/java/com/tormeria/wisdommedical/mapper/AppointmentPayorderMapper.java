/*
 * Reads and writes registration pay orders. Two finders take the same appointment number and, by
 * their descriptions, both return the newest order. The refund status update is keyed by
 * appointment number rather than by id.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Mapper;

/**
 * 挂号支付订单 (appointment_payorder)
 */
@Mapper
public interface AppointmentPayorderMapper {

    int insertSelective(AppointmentPayorderEntity record);

    int updateByPrimaryKey(AppointmentPayorderEntity record);

    int updateByPrimaryKeySelective(AppointmentPayorderEntity record);

    /** 按预约单号查询最新的支付订单 */
    AppointmentPayorderEntity selectBySysAppointmentId(@Param("sysAppointmentId") String sysAppointmentId);

    /** 按预约单号查询最新的支付订单 */
    AppointmentPayorderEntity getBySysAppointmentId(@Param("sysAppointmentId") String sysAppointmentId);

    /** 按预约单号更新退款状态 */
    int updateRefundStatusBySysAppointmentId(AppointmentPayorderEntity record);
}
