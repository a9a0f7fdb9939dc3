/*
 * Publishes a medical-record package order number to a fixed exchange and routing key with an
 * x-delay header of ORDER_TIME_OUT_TIME, so a delayed exchange holds it before it is delivered for
 * the later order status check. The RabbitTemplate comes from the caller.
 */
package com.tormeria.wisdommedical.util;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.stereotype.Component;

@Component
public class MedicalRecordAppointmentMqUtil {

    private static final Logger log = LoggerFactory.getLogger(MedicalRecordAppointmentMqUtil.class);
    //设置 订单超时的时间
    public static long ORDER_TIME_OUT_TIME = 24 * 60 * 60 * 1000L;

    /**
     * 预计x分钟后，订单状态进行检查
     */
    public void senderDelayedOrderNumber(RabbitTemplate rabbitTemplate, String orderNumber){

        rabbitTemplate.convertAndSend("medical_record_appointment_exchange", "medical_record_appointment_key", orderNumber, message -> {
            // Logs the delay in minutes: 86,400,000 ms becomes 1440.
            log.info("当前病案套餐订单预计{}分钟后被消费,订单编号为{}", TimeUnit.MILLISECONDS.toMinutes(ORDER_TIME_OUT_TIME),orderNumber);
            //设置延迟时间
            message.getMessageProperties().setHeader("x-delay", ORDER_TIME_OUT_TIME);
            log.info("send message to rabbitmq: " + orderNumber);
            return message;
        });

    }

}
