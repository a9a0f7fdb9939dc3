/*
 * Serves a patient's waiting-queue entries over GET at /api/v1/waiting-queue/getPatientQueue. The
 * handler reads the card id from the query string and returns the BaseResponse from
 * WaitingQueueService unchanged.
 */
package com.tormeria.wisdommedical.controller.waitingqueue;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.hkdhisfront.waitingqueue.PatientQueueInfo;
import com.tormeria.wisdommedical.service.WaitingQueueService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 候诊队列Controller
 *
 */
@RestController
@Api(tags = "候诊队列api")
@RequestMapping("/api/v1/waiting-queue")
public class WaitingQueueController {

    @Autowired
    private WaitingQueueService waitingQueueService;


    @ApiOperation(value = "获取患者候诊队列", notes = "获取患者候诊队列")
    @GetMapping("/getPatientQueue")
    public BaseResponse<List<PatientQueueInfo>> getPatientQueue(@RequestParam String cardId) {
        // cardId is a required query parameter, so a request without it fails with a 400 before
        // reaching the service.
        return waitingQueueService.getPatientQueue(cardId);
    }
}
