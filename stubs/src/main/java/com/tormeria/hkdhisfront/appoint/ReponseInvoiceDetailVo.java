package com.tormeria.hkdhisfront.appoint;

import java.util.List;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class ReponseInvoiceDetailVo {
    /** 结果：1成功 */
    private String result;
    /** 发票号 */
    private String invoiceNo;
    /** 姓名 */
    private String patientName;
    /** 金额 */
    private String amount;
    /** 开票日期 */
    private String invoiceDate;
    /** 费用明细 */
    private List<FeeDetailListVo> feeDetailList;
}
