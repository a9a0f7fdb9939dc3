/*
 * Declares schedule queries by department and by doctor, slot status queries (a general one and a
 * nucleic acid one) and a newer doctor schedule list. The department query and both status queries
 * share GetScheduleVoReq, and every method reports failure through the checked ScheduleException.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.GetNewDoctorScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetNewDoctorScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.repsvo.ScheduleStatusResVO;

import java.text.ParseException;
import java.util.List;

/**
 * getNewDoctorSchedule is the only method that also declares java.text.ParseException, so its
 * callers must handle text parsing failures as well as ScheduleException.
 */
public interface ScheduleService {
    /**
     * 科室排班查询
     *
     * @param getScheduleVoReq
     * @return
     */
    List<GetScheduleVoRes> getSchedule(GetScheduleVoReq getScheduleVoReq) throws ScheduleException;

    /**
     * 医生排班查询
     *
     * @param bodyVo
     * @return
     */
    GetDoctorScheduleVoRes getDoctorSchedule(GetDoctorScheduleVoReq bodyVo) throws ScheduleException;

    /**
     * 查询号源状态
     *
     * @param getScheduleVoReq
     * @return
     */
    List<ScheduleStatusResVO> getScheduleStatus(GetScheduleVoReq getScheduleVoReq) throws ScheduleException;
    /**
     * 核酸查询号源情况
     */
    List<ScheduleStatusResVO> getAcidScheduleStatus(GetScheduleVoReq getScheduleVoReq) throws ScheduleException;

    /**
     * 查询医生排班列表
     *
     * @param bodyVo
     * @return
     */
    List<GetNewDoctorScheduleVoRes> getNewDoctorSchedule(GetNewDoctorScheduleVoReq bodyVo) throws ScheduleException, ParseException;

}
