/*
 * MyBatis-Plus mapper giving standard CRUD methods for MedicalRecordPackageEntity rows.
 */
package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.MedicalRecordPackageEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MedicalRecordPackageMapper extends BaseMapper<MedicalRecordPackageEntity> {
}
