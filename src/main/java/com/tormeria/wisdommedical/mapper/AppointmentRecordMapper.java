/*
 * Reads and updates registration records. It finds one record by system appointment number, a
 * card's history newest first, and per-terminal daily payment rows shaped for pay platform
 * reconciliation.
 */
package com.tormeria.wisdommedical.mapper;

import java.util.List;

import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Mapper;

/**
 * 挂号记录 (appointment_record)
 */
@Mapper
public interface AppointmentRecordMapper {

    int updateByPrimaryKeySelective(AppointmentRecordEntity record);

    /**
     * Returns a single row, so each system appointment number identifies one record.
     */
    AppointmentRecordEntity selectBySysAppointId(@Param("sysAppointmentId") String sysAppointmentId);

    /** 就诊卡的挂号记录，按时间倒序 */
    List<AppointmentRecordEntity> selectByPatientCardNo(@Param("patientCardNo") String patientCardNo);

    /** 支付平台对账: 某收款终端某日的挂号支付记录 */
    List<PayPlatformCallBackVoRes> selectByPayPosIdAndDate(@Param("posId") String posId, @Param("tranDate") String tranDate,
                                                           @Param("organCode") String organCode);
}
