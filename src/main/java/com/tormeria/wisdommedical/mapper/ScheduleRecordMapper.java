package com.tormeria.wisdommedical.mapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * 排班记录
 */
@Mapper
public interface ScheduleRecordMapper {
}
