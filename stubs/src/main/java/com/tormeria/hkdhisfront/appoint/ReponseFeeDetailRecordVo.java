package com.tormeria.hkdhisfront.appoint;

import java.util.List;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class ReponseFeeDetailRecordVo {
    /** 结果：1成功 */
    private String result;
    /** 物价明细 */
    private List<FeeDetailListVo> feeDetailList;
}
