/*
 * MyBatis-Plus mapper giving the standard CRUD methods for MedicalAppointmentInfoEntity rows.
 */
package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MedicalAppointmentInfoMapper extends BaseMapper<MedicalAppointmentInfoEntity> {
}
