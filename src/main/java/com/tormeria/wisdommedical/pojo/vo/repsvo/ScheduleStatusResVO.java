package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

/**
 * 排班状态，只在 ScheduleService 接口中出现。
 */
@Data
public class ScheduleStatusResVO {
}
