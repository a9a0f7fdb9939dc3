/*
 * Static helpers that publish an order string to RabbitMQ with an x-delay header in milliseconds,
 * so a delayed exchange passes it to consumers later for an order status check. Two senders share
 * one exchange and routing key: one uses the fixed ten-minute delay and the other a delay the
 * caller supplies. A third sends to a separate pair with the ten-minute delay. Each call uses the
 * RabbitTemplate passed in, and the class keeps no state.
 */
package com.tormeria.wisdommedical.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * RabbitMq 发送mq消息
 **/
public class RabbitMqUtils {

    private static final Logger log = LoggerFactory.getLogger(RabbitMqUtils.class);
    //设置 订单超时的时间
    public static final long ORDER_TIME_OUT_TIME = 10 * 60 * 1000L;
    /**
     * 60 * 1000 = 60,000 ms, one minute.
     */
    public static final long ORDER_PUSH = 60 * 1000L;

    /**
     * 预计x分钟后，订单状态进行检查
     *
     * @param rabbitTemplate
     * @param rabbitMqDelayedOrderVoStr
     */
    public static void senderDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate, String rabbitMqDelayedOrderVoStr){
        // The post-processor lambda runs on the converted message before it is published, so the
        // header is on the message the broker receives.
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_jcszxyy_pro", "wisdommedical_appointment_delay_order_routing_key_jcszxyy_pro", rabbitMqDelayedOrderVoStr, message -> {
            //设置延迟时间
            message.getMessageProperties().setHeader("x-delay", ORDER_TIME_OUT_TIME);
            log.info("send message to rabbitmq: " + rabbitMqDelayedOrderVoStr);
            return message;
        });

    }

    /**
     * 预计x分钟后，订单状态进行检查
     *
     * @param rabbitTemplate
     * @param orderEntity
     */
    public static void senderDelayedOrder(RabbitTemplate rabbitTemplate, String orderEntity,long expireTime) {
        // Uses the same exchange and routing key as senderDelayedOrderOutTradeNo, and only the
        // delay differs: it comes from expireTime in milliseconds. For example, 600000 gives the
        // same ten minutes as the fixed constant.
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_jcszxyy_pro",
                "wisdommedical_appointment_delay_order_routing_key_jcszxyy_pro", orderEntity, message -> {
                    //设置延迟时间
                    message.getMessageProperties().setHeader("x-delay", expireTime);
                    log.info("send message to rabbitmq: " + orderEntity);
                    return message;
                });
    }

    /**
     * Separate exchange and routing key from the other senders, with the same ten-minute delay,
     * ORDER_TIME_OUT_TIME.
     */
    public static void senderYbDelayedOrderOutTradeNo(RabbitTemplate rabbitTemplate, String rabbitMqYbPayment){
        rabbitTemplate.convertAndSend("wisdommedical_appointment_delayed_exchange_jcszxyy1_pro", "wisdommedical_appointment_delay_order_routing_key_jcszxyy1_pro", rabbitMqYbPayment, message -> {
            //设置延迟时间
            message.getMessageProperties().setHeader("x-delay", ORDER_TIME_OUT_TIME);
            log.info("send message to rabbitmq: " + rabbitMqYbPayment);
            return message;
        });
    }

}
