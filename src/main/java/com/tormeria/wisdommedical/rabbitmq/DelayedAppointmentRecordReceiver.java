/*
 * Consumes delayed appointment messages and cancels appointments still unpaid when the message
 * arrives. Each JSON message is parsed into a RabbitMqDelayedOrderVo, and its system appointment
 * id is used to reload the current appointment record. The record's status at consumption time
 * decides the outcome: only WAIT_PAY leads to a cancellation, which goes through
 * AppointmentService. Orders paid before the delay expires are therefore left alone.
 */
package com.tormeria.wisdommedical.rabbitmq;

import com.alibaba.fastjson.JSON;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.MedicalAppointmentInfoMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.MedicalAppointmentInfoService;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import redis.clients.jedis.JedisCluster;

/**
 * desc: 延迟队列消费者
 *
 */
@Component
public class DelayedAppointmentRecordReceiver {

    private static final Logger log = LoggerFactory.getLogger(DelayedAppointmentRecordReceiver.class);

    public static final int NO_PAY_AUTO_CANCEL_APPOINTMENT = 2;

    @Autowired
    private AppointmentService appointmentService;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private MedicalAppointmentInfoMapper medicalAppointmentInfoMapper;

    @Autowired
    private MedicalAppointmentInfoService medicalAppointmentInfoService;


    @Autowired
    private JedisCluster jedisCluster;


    private static String AUTO_CANCEL = "超时未付款自动取消";

    /**
     *  自动取消队列
     * @param rabbitMqDelayedOrderVoStr
     */
    @RabbitListener(queues = "wisdommedical.appointment.delayed.order.jcszxyy_pro")
    @RabbitHandler
    public void process(String rabbitMqDelayedOrderVoStr) {
        // Every exception is caught and logged here, so none propagates back to the listener
        // container from this method.
        try {
            log.info("Fetch appointment info from rabbit mq： " + rabbitMqDelayedOrderVoStr);
            // fastjson returns null for null or empty text, which the check below turns into a
            // logged no-op.
            RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = JSON.parseObject(rabbitMqDelayedOrderVoStr,RabbitMqDelayedOrderVo.class);
            if(Objects.isNull(rabbitMqDelayedOrderVo)){
                log.info( "rabbitMqDelayedOrderVoStr为空");
                return;
            }
            // The status is read fresh from the database, not taken from the message, because it
            // may have changed during the delay.
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(rabbitMqDelayedOrderVo.getSysAppointmentId());
            if (appointmentRecordEntity == null) {
                log.info("查询该挂号订单为空：" + rabbitMqDelayedOrderVo.getSysAppointmentId() );
                return;
            }
            //判断是否可以取消挂号订单
            log.info("查询该挂号订单为： " + JSON.toJSONString(appointmentRecordEntity));
            // Objects.equals tolerates a null status, which is treated as not waiting for payment;
            // for example a PAID record is skipped with no further action.
            if (Objects.equals(AppointmentStatusEnum.WAIT_PAY.getValue(), appointmentRecordEntity.getAppointStatus())) {
                log.info("超时未付款自动取消 -> " + rabbitMqDelayedOrderVo.getSysAppointmentId() );

                // The cancel request is filled only from the stored record, so values carried in
                // the message do not influence which order is cancelled.
                CancelAppointmentVoReq cancelAppointmentVoReq = new CancelAppointmentVoReq();
                cancelAppointmentVoReq.setHospitalCode(appointmentRecordEntity.getHospitalCode());
                // The record's channel code is placed in the request's channelName field.
                cancelAppointmentVoReq.setChannelName(appointmentRecordEntity.getChannelCode());
                cancelAppointmentVoReq.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());

                // Cancellation logic and its side effects are left entirely to AppointmentService;
                // its result is not inspected here.
                appointmentService.cancelAppointment(cancelAppointmentVoReq);
            }

        } catch (Exception e) {
            log.info("mq自动取消挂号异常 订单信息:{}", e);
        }
    }

}
