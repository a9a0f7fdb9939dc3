package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * 挂号记录（我的挂号列表中的一条）
 */
@Data
public class AppointmentRecordVo {

    /** 用户id */
    private String userId;
}
