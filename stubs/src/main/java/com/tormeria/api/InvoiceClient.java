package com.tormeria.api;

import com.tormeria.hkdhisfront.appoint.ReponseFeeDetailRecordVo;
import com.tormeria.hkdhisfront.appoint.ReponseInvoiceDetailVo;
import com.tormeria.hkdhisfront.appoint.ReponseInvoiceInfoVo;
import com.tormeria.hkdhisfront.appoint.ReponseItemVo;
import com.tormeria.hkdhisfront.appoint.RequestCardNoVo;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 * HIS 电子发票与物价接口。
 */
public interface InvoiceClient {

    /** 电子发票列表 */
    FrontResponse<ReponseInvoiceInfoVo> invoiceList(FrontRequest<RequestCardNoVo> request);

    /** 发票详情 */
    FrontResponse<ReponseInvoiceDetailVo> invoiceDetails(FrontRequest<RequestCardNoVo> request);

    /** 物价公示 */
    FrontResponse<ReponseFeeDetailRecordVo> priceDisclosure(FrontRequest<ReponseItemVo> request);
}
