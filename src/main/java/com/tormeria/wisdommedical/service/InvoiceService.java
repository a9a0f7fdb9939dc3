package com.tormeria.wisdommedical.service;

import com.tormeria.hkdhisfront.appoint.ReponseFeeDetailRecordVo;
import com.tormeria.hkdhisfront.appoint.ReponseInvoiceDetailVo;
import com.tormeria.hkdhisfront.appoint.ReponseInvoiceInfoVo;
import com.tormeria.hkdhisfront.appoint.RequestCardNoVo;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.wisdommedical.pojo.vo.ReponseItemsVo;

/**
 * 电子发票
 */
public interface InvoiceService {

    /**
     * 根据传入的card来查询出对应的电子发票列表
     * @param requestCardNoVoFrontRequest
     * @return FrontResponse<ReponseInvoiceInfoVo>
     */
    FrontResponse<ReponseInvoiceInfoVo> invoiceList(FrontRequest<RequestCardNoVo> requestCardNoVoFrontRequest);

    /**
     * 根据电子发票信息查询发票详情
     * @param requestCardNoVoFrontRequest
     * @return FrontResponse<ReponseInvoiceDetailVo>
     */
    FrontResponse<ReponseInvoiceDetailVo> invoiceDetails(FrontRequest<RequestCardNoVo> requestCardNoVoFrontRequest);

    /**
     * 价格公开，根据fpNo查询结果返回给前端
     * @param frontRequest
     * @return FrontResponse<ReponseFeeDetailRecordVo>
     */
    FrontResponse<ReponseFeeDetailRecordVo> priceDisclosure(FrontRequest<ReponseItemsVo> frontRequest);
}
