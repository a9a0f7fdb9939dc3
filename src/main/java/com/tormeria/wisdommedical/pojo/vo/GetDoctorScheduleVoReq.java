package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * 排班查询的参数
 */
@Data
public class GetDoctorScheduleVoReq {
}
