/*
 * Sits in front of the HIS invoice and report clients and reshapes some of their answers. For bus
 * type "2", invoiceList turns the ID card into inpatient numbers through the report client,
 * queries invoices once per number, and merges the electronic invoices into one success response.
 * Other types, and invoiceDetails, go straight to the invoice client. priceDisclosure fetches the
 * full fee list, filters it by item name, and cuts out one page with Guava's Lists.partition.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.convert.Convert;

import com.tormeria.api.InvoiceClient;
import com.tormeria.api.NetReportClient;
import com.tormeria.hkdhisfront.appoint.FeeDetailListVo;
import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardReq;
import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardVo;
import com.tormeria.hkdhisfront.appoint.InvoiceInfo;
import com.tormeria.hkdhisfront.appoint.ReponseFeeDetailRecordVo;
import com.tormeria.hkdhisfront.appoint.ReponseInvoiceDetailVo;
import com.tormeria.hkdhisfront.appoint.ReponseInvoiceInfoVo;
import com.tormeria.hkdhisfront.appoint.ReponseItemVo;
import com.tormeria.hkdhisfront.appoint.RequestCardNoVo;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.wisdommedical.pojo.vo.ReponseItemsVo;
import com.tormeria.wisdommedical.service.InvoiceService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 业务接口实现
 * </p>
 *
 */
@Service
public class InvoiceServiceImpl implements InvoiceService {

    private static final Logger log = LoggerFactory.getLogger(InvoiceServiceImpl.class);

    @Autowired
    private InvoiceClient invoiceClient;

    @Autowired
    private NetReportClient reportClient;

    /**
     * 门诊记录查询
     *
     * @param param
     * @return
     */
    @Override
    public FrontResponse<ReponseInvoiceInfoVo> invoiceList(FrontRequest<RequestCardNoVo> param) {

        // Only bus type "2" takes the inpatient path; any other value, null included, is forwarded
        // unchanged at the end of the method.
        if("2".equals(param.getBody().getBusType())){
            List<InvoiceInfo> elecInvoiceList=new ArrayList<>();
            FrontRequest<InHospitalNumByIdCardReq> frontRequest = new FrontRequest<>();
            InHospitalNumByIdCardReq inHospitalNumByIdCardReq = new InHospitalNumByIdCardReq();
            inHospitalNumByIdCardReq.setIdenno(param.getBody().getCardID());
            frontRequest.setBody(inHospitalNumByIdCardReq);
            FrontResponse<List<InHospitalNumByIdCardVo>> frontResponse = reportClient.getInHospitalNumByIdCard(frontRequest);
            if (Objects.isNull(frontResponse)) {
                log.error("通过身份证号获取住院号接口返回为空");
                return FrontResponse.error(null, null);
            }
            // Only code "1" counts as success; a null response, any other code or a null body each
            // end with an error response carrying nulls.
            if (!"1".equals(frontResponse.getCode())) {
                log.error("通过身份证号获取住院号接口返回失败");
                return FrontResponse.error(null, null);
            }
            List<InHospitalNumByIdCardVo> list = frontResponse.getBody();
            if (Objects.isNull(list)) {
                log.error("通过身份证号获取住院号返回数据为空");
                return FrontResponse.error(null, null);
            }

            for (InHospitalNumByIdCardVo inHospitalNumByIdCardVo : list) {
                // The caller's request body is modified here: its card number is replaced by each
                // inpatient number before each call, so after the loop it holds the last number.
                param.getBody().setCardNo(inHospitalNumByIdCardVo.getInpatientNo());
                FrontResponse<ReponseInvoiceInfoVo> reponseInvoiceInfoVoFrontResponse = invoiceClient.invoiceList(param);
                // A null response, a null body or a missing invoice list is skipped silently; e.g.
                // two inpatient numbers with 2 and 3 invoices give a merged list of 5.
                if (reponseInvoiceInfoVoFrontResponse != null && reponseInvoiceInfoVoFrontResponse.getBody()!=null
                && reponseInvoiceInfoVoFrontResponse.getBody().getElecInvoice()!=null) {
                    elecInvoiceList.addAll(reponseInvoiceInfoVoFrontResponse.getBody().getElecInvoice());
                }
            }
            ReponseInvoiceInfoVo reponseInvoiceInfoVo=new ReponseInvoiceInfoVo();
            reponseInvoiceInfoVo.setElecInvoice(elecInvoiceList);
            // The result is "1" even when the merged list is empty, e.g. when the ID card has no
            // inpatient numbers.
            reponseInvoiceInfoVo.setResult("1");
            return FrontResponse.success(param.getTransactionId(),reponseInvoiceInfoVo);
        }
        return invoiceClient.invoiceList(param);
    }



    /**
     * 门诊发票信息
     *
     * @param param
     * @return
     */
    @Override
    public FrontResponse<ReponseInvoiceDetailVo> invoiceDetails(FrontRequest<RequestCardNoVo> param) {
        return invoiceClient.invoiceDetails(param);
    }

    /**
     * 物价查询
     *
     * @param param
     * @return
     */
    @Override
    public FrontResponse<ReponseFeeDetailRecordVo> priceDisclosure(FrontRequest<ReponseItemsVo> param) {
        ReponseItemsVo reponseItemsVo = param.getBody();
        FrontRequest<ReponseItemVo> frontRequest = new FrontRequest<>();
        // Properties with matching names, such as the transaction id, are copied from the incoming
        // request into the request sent to the client.
        BeanUtils.copyProperties(param,frontRequest);
        FrontResponse<ReponseFeeDetailRecordVo> frontResponse = invoiceClient.priceDisclosure(frontRequest);
        if (Objects.isNull(frontResponse)) {
            log.error("请求his物价公示接口返回为空");
            return FrontResponse.error("",null);
        }
        if (!"1".equals(frontResponse.getCode())) {
            log.error("请求his物价公示接口返回失败");
            return FrontResponse.error("",null);
        }
        ReponseFeeDetailRecordVo reponseFeeDetailRecordVo = frontResponse.getBody();
        if (Objects.isNull(reponseFeeDetailRecordVo)) {
            log.error("请求his物价公示接口返回数据为空");
            return FrontResponse.error("",null);
        }
        List<FeeDetailListVo> feeDetailListVoList;
        //名称检索
        if (StringUtils.isNotEmpty(reponseItemsVo.getItemName()) && reponseFeeDetailRecordVo.getFeeDetailList() != null) {
            feeDetailListVoList = reponseFeeDetailRecordVo.getFeeDetailList().stream().filter(p -> p.getItemName().contains(reponseItemsVo.getItemName())).collect(Collectors.toList());
        } else {
            feeDetailListVoList = reponseFeeDetailRecordVo.getFeeDetailList();
        }
        //判断分页
        if (reponseItemsVo.getPageSize() != null  && reponseItemsVo.getPageNum() != null  && feeDetailListVoList!=null && feeDetailListVoList.size()>0 ) {
            feeDetailListVoList = partition(feeDetailListVoList,
                    Convert.toInt(reponseItemsVo.getPageSize()), Convert.toInt(reponseItemsVo.getPageNum()) - 1);
        }
        ReponseFeeDetailRecordVo reponseFeeDetailRecordVoNew = new ReponseFeeDetailRecordVo();
        reponseFeeDetailRecordVoNew.setResult("1");
        reponseFeeDetailRecordVoNew.setFeeDetailList(feeDetailListVoList);
        return FrontResponse.success(param.getTransactionId(), reponseFeeDetailRecordVoNew);
    }


    /**
     * 分页切割列表
     *
     * @param list     待切割列表
     * @param pageSize 页面大小
     * @param pageNum  页码
     * @param <T>      列表泛型
     * @return 该页码的切割列表
     */
    private <T> List<T> partition(List<T> list, int pageSize, int pageNum) {
        // Lists.partition splits the list into consecutive sublists of pageSize, the last one
        // possibly shorter, and needs a positive pageSize.
        List<List<T>> partition = Lists.partition(list, pageSize);
        int pages = partition.size();
        // Out-of-range pages are clamped rather than rejected: an index below 0 gives the first
        // page, and one past the end gives the last, e.g. index 7 of 3 pages returns index 2.
        pageNum = pageNum <= 0
                ? 0
                : (pageNum > pages - 1 ? pages - 1 : pageNum);
        return partition.get(pageNum);
    }


}
