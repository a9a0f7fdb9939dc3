package com.tormeria.api;

import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.hkdhisfront.inhosp.DepositRecordsItem;
import com.tormeria.hkdhisfront.inhosp.DepositReq;
import com.tormeria.hkdhisfront.inhosp.DepositRes;
import com.tormeria.hkdhisfront.inhosp.GetIPDepositRecordsReq;
import com.tormeria.hkdhisfront.inhosp.GetInpAdmissionReq;
import com.tormeria.hkdhisfront.inhosp.GetInpAdmissionResItems;
import com.tormeria.hkdhisfront.inhosp.GetOrdItemsReq;
import com.tormeria.hkdhisfront.inhosp.ReponseFeeListVo;
import com.tormeria.hkdhisfront.outpatient.FeeDetail;

import java.util.List;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 * HIS 住院接口。
 */
public interface InHospitalClient {

    /** 住院信息 */
    FrontResponse<GetInpAdmissionResItems> queryInHospInfo(FrontRequest<GetInpAdmissionReq> request);

    /** 预交金充值记录 */
    FrontResponse<List<DepositRecordsItem>> prepayRecord(FrontRequest<GetIPDepositRecordsReq> request);

    /** 日清单 */
    FrontResponse<ReponseFeeListVo> queryDailyBill(FrontRequest<GetOrdItemsReq> request);

    /** 住院费用明细 */
    FrontResponse<List<FeeDetail>> patientsCostInfor(FrontRequest<GetOrdItemsReq> request);

    /** 预交金充值 */
    FrontResponse<DepositRes> deposit(FrontRequest<DepositReq> request);
}
