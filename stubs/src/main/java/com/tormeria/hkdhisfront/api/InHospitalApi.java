package com.tormeria.hkdhisfront.api;

import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;

import his.pojo.vo.outpatient.ComfirmPayYbNewReq;
import his.pojo.vo.outpatient.DetailsUploadResDTO;
import his.pojo.vo.outpatient.HisDetailsUploadReq;
import his.pojo.vo.outpatient.OutpatientYbPaymentResDTO;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 * PayCallBackServiceImpl uses it for the medical insurance settlement at HIS.
 */
public interface InHospitalApi {

    /**
     * 医保费用明细上传
     */
    FrontResponse<DetailsUploadResDTO> detailsUpload(FrontRequest<HisDetailsUploadReq> request);

    /**
     * 医保结算确认
     */
    FrontResponse<OutpatientYbPaymentResDTO> outpatientYbPayment(FrontRequest<ComfirmPayYbNewReq> request);
}
