package com.tormeria.api;

import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.hkdhisfront.outpatient.ComfirmPayNewReq;
import com.tormeria.hkdhisfront.outpatient.ComfirmPayNewRes;
import com.tormeria.hkdhisfront.outpatient.CostDetailVo;
import com.tormeria.hkdhisfront.outpatient.GetAdmissionReq;
import com.tormeria.hkdhisfront.outpatient.PayItemReq;
import com.tormeria.hkdhisfront.outpatient.Register;

import java.util.List;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 * HIS 门诊缴费接口。
 */
public interface OutpatientPaymentClient {

    /** 待缴费门诊列表（挂号记录） */
    FrontResponse<List<Register>> getAdmission(FrontRequest<GetAdmissionReq> request);

    /** 门诊收费项目 */
    FrontResponse<List<CostDetailVo>> payItem(FrontRequest<PayItemReq> request);

    /** 门诊缴费确认 */
    FrontResponse<ComfirmPayNewRes> comfirmPayNew(FrontRequest<ComfirmPayNewReq> request);
}
