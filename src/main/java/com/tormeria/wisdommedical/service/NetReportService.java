/*
 * Declares report lookups: a report list, a report's details, a check report's details, and
 * inpatient numbers found by ID card. Every method wraps its result in BaseResponse and declares
 * no checked exception.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardReq;
import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardVo;
import com.tormeria.hkdhisfront.report.GetReportListsRes;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsReq;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsRes;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailRes;

import java.util.List;

public interface NetReportService {

    BaseResponse<List<GetReportListsRes>> queryReportHosList(ListReportHosReq listReportHosReq);

    /**
     * General reports and check reports use separate request and response types, so each detail
     * lookup has its own shape.
     */
    BaseResponse<ReportDetailRes> queryReportDetail(ReportDetailReq reportDetailReq);

    BaseResponse<CheckReportDetailsRes> queryCheckReportDetail(CheckReportDetailsReq checkReportDetailsReq);

    /**
     * 特殊检验新增接口
     *
     * @param inHospitalNumByIdCardReq
     * @return BaseResponse<List<InHospitalNumByIdCardVo>>
     */
    BaseResponse<List<InHospitalNumByIdCardVo>> getInHospitalNumByIdCard(InHospitalNumByIdCardReq inHospitalNumByIdCardReq);
}
