package com.tormeria.wisdommedical.pojo.vo.medicalappoint.res;

import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;
import lombok.Data;

import java.util.List;

/**
 * 病案复印订单列表（一页）
 */
@Data
public class MedicalAppointmentInfoRes {

    /** 本页订单 */
    private List<MedicalAppointmentInfoEntity> list;

    /** 符合条件的订单总数 */
    private Long total;
}
