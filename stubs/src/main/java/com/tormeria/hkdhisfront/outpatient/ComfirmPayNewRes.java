package com.tormeria.hkdhisfront.outpatient;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class ComfirmPayNewRes {
    /** 收据号 */
    private String receiptId;
    /** 导诊信息 */
    private String remark;
}
