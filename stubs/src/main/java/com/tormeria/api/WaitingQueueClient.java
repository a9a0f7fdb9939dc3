package com.tormeria.api;

import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.hkdhisfront.waitingqueue.PatientQueueInfo;

import java.util.List;

/**
 * Stand-in (stubs/) for the maker's HIS waiting-queue client: the query that WaitingQueueServiceImpl uses.
 * HIS 排队候诊接口。
 */
public interface WaitingQueueClient {

    /** 患者候诊队列，请求体为就诊卡ID */
    FrontResponse<List<PatientQueueInfo>> getPatientQueue(FrontRequest<String> request);
}
