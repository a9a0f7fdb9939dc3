/*
 * Declares three durable queue, exchange and binding sets on the broker. One private helper builds
 * each set from a queue name, an exchange name and a routing key. The exchange type comes from
 * configuration, so the same code works with or without the broker's delayed message plugin. The
 * helper adds the x-delayed-type argument only in the delayed case.
 */
package com.tormeria.wisdommedical.config;

import java.util.Collections;
import java.util.Map;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.CustomExchange;
import org.springframework.amqp.core.Declarables;
import org.springframework.amqp.core.Queue;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * RabbitMQ 延迟队列声明：RabbitMqUtils、MedicalRecordAppointmentMqUtil 发送的交换机，
 * DelayedAppointmentRecordReceiver、YbDelayedPayOrderReceiver 监听的队列及其绑定
 */
@Configuration
public class RabbitMqConfig {

    /**
     * This exchange type needs the delayed message plugin. The configured type is compared with it
     * to decide the exchange arguments.
     */
    private static final String DELAYED_MESSAGE = "x-delayed-message";

    /**
     * 交换机类型：broker 有延迟消息插件时为 x-delayed-message，否则为 direct（消息立即投递）
     */
    @Value("${mq.delayed-exchange-type:x-delayed-message}")
    private String exchangeType;

    /**
     * Declares the queue, exchange and binding for delayed registration orders.
     */
    @Bean
    public Declarables appointmentDelayedDeclarables() {
        return declare("wisdommedical.appointment.delayed.order.jcszxyy_pro",
                "wisdommedical_appointment_delayed_exchange_jcszxyy_pro",
                "wisdommedical_appointment_delay_order_routing_key_jcszxyy_pro");
    }

    /**
     * Declares the second delayed order set; its names differ from the first only by the 1 in the
     * suffix.
     */
    @Bean
    public Declarables ybDelayedDeclarables() {
        return declare("wisdommedical.appointment.delayed.order.jcszxyy1_pro",
                "wisdommedical_appointment_delayed_exchange_jcszxyy1_pro",
                "wisdommedical_appointment_delay_order_routing_key_jcszxyy1_pro");
    }

    /**
     * Declares the queue, exchange and binding for medical record copy orders.
     */
    @Bean
    public Declarables medicalRecordAppointmentDeclarables() {
        return declare("medical_record_appointment_queue", "medical_record_appointment_exchange",
                "medical_record_appointment_key");
    }

    private Declarables declare(String queueName, String exchangeName, String routingKey) {
        // A delayed exchange routes as its x-delayed-type says, here direct; any other configured
        // type gets no arguments.
        Map<String, Object> arguments = DELAYED_MESSAGE.equals(exchangeType)
                ? Collections.singletonMap("x-delayed-type", "direct") : Collections.emptyMap();
        // The queue is durable, so it survives a broker restart.
        Queue queue = new Queue(queueName, true);
        // The exchange is durable and not auto-deleted, so it stays declared when no queue is
        // bound.
        CustomExchange exchange = new CustomExchange(exchangeName, exchangeType, true, false, arguments);
        Binding binding = BindingBuilder.bind(queue).to(exchange).with(routingKey).noargs();
        // Returning all three objects in one Declarables lets the admin declare them together when
        // it connects.
        return new Declarables(queue, exchange, binding);
    }
}
