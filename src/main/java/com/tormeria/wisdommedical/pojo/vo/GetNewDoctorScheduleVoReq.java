package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * 排班查询的参数/结果，只在 ScheduleService 接口中出现。
 */
@Data
public class GetNewDoctorScheduleVoReq {
}
