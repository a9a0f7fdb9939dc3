package com.tormeria.wisdommedical.mapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * 排班明细记录
 */
@Mapper
public interface ScheduleDetailRecordMapper {
}
