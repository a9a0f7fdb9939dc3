package com.tormeria.wisdommedical.pojo.vo.medicalappoint;

import lombok.Data;

/**
 * 病案复印订单列表查询条件，条件为空时不限
 */
@Data
public class MedicalAppointmentInfoReq {

    /** 订单编号 */
    private String orderNumber;

    /** 患者姓名 */
    private String patientName;

    /** 订单状态（MedicalAppointmentStatusEnum 的值） */
    private String orderStatus;

    /** 下单开始日期 yyyy-MM-dd */
    private String startDate;

    /** 下单结束日期 yyyy-MM-dd */
    private String endDate;

    /** 用户openId */
    private String openId;

    /** 页码，从1开始 */
    private Integer pageNum;

    /** 每页条数 */
    private Integer pageSize;
}
