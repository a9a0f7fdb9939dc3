/*
 * Asks HIS, through WaitingQueueClient, for a patient's waiting queue. The request envelope is
 * built inline: a random UUID transaction id, the configured organ code and the card id string as
 * the body. A reply with code "1" gives a success BaseResponse with the queue list. A null reply
 * or any other code gives an error carrying HIS's message, or a fixed fallback when there is none.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.api.WaitingQueueClient;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.hkdhisfront.waitingqueue.PatientQueueInfo;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.service.WaitingQueueService;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 排队候诊服务实现类：按就诊卡ID向 HIS 查询患者候诊队列
 * </p>
 */
@Service
public class WaitingQueueServiceImpl implements WaitingQueueService {
    private static final Logger log = LoggerFactory.getLogger(WaitingQueueServiceImpl.class);

    @Autowired
    private WaitingQueueClient waitingQueueClient;
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * 患者候诊队列
     * @param idCard 就诊卡ID
     * @return 候诊队列
     */
    @Override
    public BaseResponse<List<PatientQueueInfo>> getPatientQueue(String idCard) {
        FrontRequest<String> frontRequest = new FrontRequest<>();
        frontRequest.setTransactionId(UUID.randomUUID().toString());
        frontRequest.setOrganCode(propertiesConstant.getOrganCode());
        frontRequest.setBody(idCard);
        // The whole reply is logged as JSON before it is checked, so failed replies are recorded
        // too.
        FrontResponse<List<PatientQueueInfo>> frontResponse = waitingQueueClient.getPatientQueue(frontRequest);
        log.info("WaitingQueueServiceImpl.getPatientQueue->查询候诊队列返回结果：{}", JSON.toJSONString(frontResponse));
        // The null check comes first so getCode is not called on a missing reply; a null code also
        // fails because the literal "1" is the receiver of equals.
        if (Objects.isNull(frontResponse) || !"1".equals(frontResponse.getCode())) {
            log.error("WaitingQueueServiceImpl.getPatientQueue->查询候诊队列失败");
            return BaseResponse.error(Objects.isNull(frontResponse) || frontResponse.getMessage() == null
                    ? "查询候诊队列失败" : frontResponse.getMessage());
        }
        // The body is returned as it is, so a successful reply with no queue gives success with
        // null data rather than an empty list.
        return BaseResponse.success(frontResponse.getBody());
    }
}
