package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.hkdhisfront.waitingqueue.PatientQueueInfo;

import java.util.List;

/**
 * 排队候诊/智能提醒 服务
 */
public interface WaitingQueueService {
    /**
     * 排队候诊/智能提醒 看前面诊环节
     *
     * @param idCard
     * @return
     */
    BaseResponse<List<PatientQueueInfo>> getPatientQueue(String idCard);
}
