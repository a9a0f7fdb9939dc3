package com.tormeria.hkdhisfront.appoint;

import java.util.List;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class ReponseInvoiceInfoVo {
    /** 结果：1成功 */
    private String result;
    /** 电子发票列表 */
    private List<InvoiceInfo> elecInvoice;
}
