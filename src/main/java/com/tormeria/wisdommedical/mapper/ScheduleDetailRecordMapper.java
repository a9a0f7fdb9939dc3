package com.tormeria.wisdommedical.mapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * 排班明细记录: 代码未调用任何方法
 */
@Mapper
public interface ScheduleDetailRecordMapper {
}
