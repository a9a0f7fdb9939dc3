package com.tormeria.hkdhisfront.appoint;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class InvoiceInfo {
    /** 发票号 */
    private String invoiceNo;
    /** 发票代码 */
    private String invoiceCode;
    /** 金额 */
    private String amount;
    /** 开票日期 */
    private String invoiceDate;
    /** 电子发票地址 */
    private String invoiceUrl;
}
