/*
 * Lists the deposit amounts a hospital offers, one row per amount, by organization code.
 */
package com.tormeria.wisdommedical.mapper;

import java.util.List;

import com.tormeria.wisdommedical.model.DepositSetEntity;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Mapper;

/**
 * 住院预交金额设置 (deposit_set)
 */
@Mapper
public interface DepositSetEntityMapper {

    List<DepositSetEntity> selectByOrganCode(@Param("organCode") String organCode);
}
