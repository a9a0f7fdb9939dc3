package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * 排班查询的结果
 */
@Data
public class GetScheduleVoRes {
}
