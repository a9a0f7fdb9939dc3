package com.tormeria.wisdommedical.pojo.vo.repsvo;

import com.tormeria.hkdhisfront.inhosp.DepositRecordsItem;
import lombok.Data;

import java.util.List;

/**
 * 住院充值明细
 */
@Data
public class InHospitalRechargeDetailResVO {

    /** 充值合计 */
    private String detailTotalMoney;

    /** 充值记录（按时间倒序） */
    private List<DepositRecordsItem> detailRechargeList;
}
