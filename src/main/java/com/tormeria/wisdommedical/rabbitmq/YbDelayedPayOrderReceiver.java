/*
 * Consumes delayed medical-insurance payment messages and revokes the insurance order for the
 * outpatient they name. The handler parses the JSON into a YbPayMedicalOrder and only continues
 * when the order id is "1". The revoke step reads the outpatient's saved insurance visit record
 * from Redis, rebuilds a CreatePayMedicalOrderRequest from it, and passes it to MedicalService.
 * Whatever the revoke returns, the result is only logged.
 */
package com.tormeria.wisdommedical.rabbitmq;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.YbPayMedicalOrder;
import com.tormeria.wisdommedical.service.MedicalService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * @desc: 延迟医保队列消费者
 */
@Component
public class YbDelayedPayOrderReceiver {

    private static final Logger log = LoggerFactory.getLogger(YbDelayedPayOrderReceiver.class);

    @Autowired
    MedicalService medicalService;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;
    /**
     * 费用明细redis  key前缀
     */
    private final String redisKeyExpenseDetails = "fymx";
    /**
     * 医保记录redis  key前缀
     */
    private final String redisKeyMedicareRecords = "ybjl";
    /**
     * 缴费详情redis  key前缀
     */
    private final String redisKeyPaymentDetails = "jfxq";

    /**
     * 医保撤销redis  key前缀
     */
    private final String redisKeyMedicalInsuranceWithdrawal = "ybcx";

    /**
     * 医保订单延迟撤销队列
     *
     * @param rabbitMqYbPayment
     */
    @RabbitListener(queues = "wisdommedical.appointment.delayed.order.jcszxyy1_pro")
    @RabbitHandler
    public void process(String rabbitMqYbPayment) {
        // All failures are caught and logged, so none is rethrown to the listener container.
        try {
            log.info("rabbitMqYbPayment->{}", JSON.toJSONString(rabbitMqYbPayment, SerializerFeature.WriteMapNullValue));
            YbPayMedicalOrder ybPayMedicalOrder = JSON.parseObject(rabbitMqYbPayment, YbPayMedicalOrder.class);
            log.info("mq对象内容为->{}", JSON.toJSONString(ybPayMedicalOrder));
            // Hutool's BeanUtil.isEmpty is true for null and for an object whose fields are all
            // null.
            if (BeanUtil.isEmpty(ybPayMedicalOrder)) {
                log.error("当前mq对象为空");
                return;
            }
            // Messages with any id other than "1" end here silently, with no log entry.
            if (!ybPayMedicalOrder.getId().equals("1")) {
                return;
            }
            revokeYbMedicalOrder(ybPayMedicalOrder);
        } catch (Exception e) {
            log.error("mq出现严重异常->{}", e);
        }
    }

    /**
     * 医保订单撤销
     *
     * @param ybPayMedicalOrder
     */
    private void revokeYbMedicalOrder(YbPayMedicalOrder ybPayMedicalOrder) {
        // Key example: outPatientId "123" reads key "ybjl123"; the record must have been stored
        // there earlier for a revoke to happen.
        String medicalRecordJson = redisTemplate.opsForValue().get(redisKeyMedicareRecords + ybPayMedicalOrder.getOutPatientId());
        //判断是否为空 为空无法进行撤销请求
        if (StrUtil.isBlank(medicalRecordJson)) {
            log.error("redis内获取医保撤销信息为空 无法进行订单撤销");
            return;
        }
        //将医保就诊记录信息转换成对象
        CreatePayMedicalOrderRequest createPayMedicalOrderRequest = JSONObject.parseObject(medicalRecordJson, CreatePayMedicalOrderRequest.class);
        //调用撤销医保订单方法进行撤销处理
        String revoke = medicalService.medicalRevokeorder(createPayMedicalOrderRequest);
        //成功或失败均只记录日志

        if ("费用明细撤销失败".equals(revoke)) {
            log.error("mq缴费订单撤销失败!");
            return;
        } else {
            log.info("医保订单撤销成功-------开始修改订单状态");
        }
    }
}
