/*
 * Exposes the electronic lab and exam report queries as JSON POST endpoints under /api/v1/report.
 * Each handler takes its request body and hands it unchanged to NetReportService, then returns
 * that service's BaseResponse as it is, so any lookup, mapping or error handling happens in the
 * service. Only the exam report detail endpoint runs bean validation on its body before
 * delegating.
 */
package com.tormeria.wisdommedical.controller.netreport;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardReq;
import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardVo;
import com.tormeria.hkdhisfront.report.GetReportListsRes;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsReq;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsRes;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailRes;
import com.tormeria.wisdommedical.service.NetReportService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 电子检验检查报告Controller
 */
@RestController
@Api(tags="电子报告api")
@RequestMapping(value = "/api/v1/report")
public class NetReportController{

    @Resource
    private NetReportService netReportService;

    /**
     * 检验检查列表
     */
    @ApiOperation("检查检验列表")
    @RequestMapping(value = "/list/getReport",method = RequestMethod.POST)
    public BaseResponse<List<GetReportListsRes>> queryReportHosList(@RequestBody ListReportHosReq param){
        // The list endpoint does no validation, so an empty or partial body reaches the service as
        // a request object whose missing fields are null.
        return netReportService.queryReportHosList(param);
    }

    /**
     * 检验报告详情查询
     */
    @ApiOperation("查询检验报告详情")
    @RequestMapping(value = "/detail/inspect", method = RequestMethod.POST)
    public BaseResponse<ReportDetailRes> queryReportDetail(@RequestBody ReportDetailReq param){
        // The lab report detail body is not annotated with @Validated, so any constraints declared
        // on ReportDetailReq are not checked here.
        return netReportService.queryReportDetail(param);
    }

    /**
     * 检查报告详情查询
     */
    @ApiOperation("查询检查报告详情")
    @RequestMapping(value = "/detail/check", method = RequestMethod.POST)
    public BaseResponse<CheckReportDetailsRes> queryCheckReportDetail(@RequestBody @Validated CheckReportDetailsReq param){
        // @Validated on the body makes Spring reject a request that breaks CheckReportDetailsReq's
        // constraints with MethodArgumentNotValidException, before the service is called.
        return netReportService.queryCheckReportDetail(param);
    }

    @ApiOperation(value = "通过身份证号获取住院号", notes = "通过身份证号获取住院号")
    @RequestMapping(value = "/getInHospitalNumByIdCard", method = RequestMethod.POST)
    public BaseResponse<List<InHospitalNumByIdCardVo>> getInHospitalNumByIdCard(@RequestBody InHospitalNumByIdCardReq param) {
        // Looks up inpatient numbers by ID card; the result is a list because the service may
        // return several.
        return netReportService.getInHospitalNumByIdCard(param);
    }
}
