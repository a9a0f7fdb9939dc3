package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;

import java.util.List;

/**
 * 预约挂号
 */
public interface AppointmentService {

    /**
     * 取消挂号：通知 his 取消，挂号记录置为已取消，并推送取消消息
     *
     * @param cancelAppointmentVoReq 取消参数
     * @throws AppointmentException 记录不存在或 his 取消失败
     */
    void cancelAppointment(CancelAppointmentVoReq cancelAppointmentVoReq) throws AppointmentException;

    /**
     * 就诊卡的挂号记录，按时间倒序
     *
     * @param cardNo 就诊卡号
     * @return 挂号记录
     */
    List<AppointmentRecordVo> getMyRegistrationList(String cardNo);

    /**
     * 把已支付的预约挂号回传 his（路由 REGISTERHT_PAY），按 his 应答更新挂号记录和支付订单
     *
     * @param appointmentRecordEntity 挂号记录
     * @param responseNotifyRestVo    支付回调参数
     * @param payOrderEntity          支付订单
     * @throws AppointmentException his 不可达或拒绝时，带 his 的信息
     */
    void payAppointmentPayToHis(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo,
                                AppointmentPayorderEntity payOrderEntity) throws AppointmentException;
}
