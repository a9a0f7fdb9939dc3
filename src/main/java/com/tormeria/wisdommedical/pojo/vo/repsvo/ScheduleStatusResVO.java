package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

/**
 * 排班状态
 */
@Data
public class ScheduleStatusResVO {
}
