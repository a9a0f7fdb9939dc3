package com.tormeria.hkdhisfront.appoint;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 * Card query of HIS (invoices, patient check).
 */
@Data
public class RequestCardNoVo {
    /** 就诊卡号/住院号 */
    private String cardNo;
    /** 身份证号 */
    private String cardID;
    /** 业务类型：1门诊 2住院 */
    private String busType;
    /** 发票号（发票详情） */
    private String invoiceNo;
}
