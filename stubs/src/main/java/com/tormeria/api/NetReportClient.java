package com.tormeria.api;

import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardReq;
import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardVo;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.hkdhisfront.report.GetReportListsRes;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsReq;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsRes;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailRes;

import java.util.List;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 * HIS 报告接口（检验检查报告、身份证号查住院号）。
 */
public interface NetReportClient {

    /** 检验检查报告列表 */
    FrontResponse<List<GetReportListsRes>> queryReportHosList(FrontRequest<ListReportHosReq> request);

    /** 检验报告详情 */
    FrontResponse<ReportDetailRes> queryReportDetail(FrontRequest<ReportDetailReq> request);

    /** 检查报告详情 */
    FrontResponse<CheckReportDetailsRes> queryCheckReportDetail(FrontRequest<CheckReportDetailsReq> request);

    /** 通过身份证号获取住院号 */
    FrontResponse<List<InHospitalNumByIdCardVo>> getInHospitalNumByIdCard(FrontRequest<InHospitalNumByIdCardReq> request);
}
