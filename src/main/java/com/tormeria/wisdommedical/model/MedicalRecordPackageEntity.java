/*
 * Maps one row of the medical_record_package table for MyBatis-Plus, with Lombok generating the
 * accessors; the status code is held as a string, not a number.
 */
package com.tormeria.wisdommedical.model;

import java.math.BigDecimal;
import java.util.Date;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 病案复印套餐 (medical_record_package)
 */
@Data
@TableName("medical_record_package")
public class MedicalRecordPackageEntity {
    /**
     * IdType.AUTO leaves the id to the database's auto-increment, so leave it unset when
     * inserting.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /** 套餐编号 */
    private String packageNo;
    private String packageName;
    /** 套餐价格 (元) */
    private BigDecimal packagePrice;
    /** 套餐说明 */
    private String packageDescribe;
    /** 状态: 1 上线, 2 下线, 0 删除 */
    private String packageStatus;
    private Date createTime;
    private Date updateTime;
}
