/*
 * Exposes the medical-record copy endpoints under /api/v1/medicalAppointment, covering order
 * queries, review, shipping, pickup, package management, order creation, payment, cancellation and
 * notices. Every handler forwards its request data to the single injected
 * MedicalAppointmentInfoService and wraps the outcome in a BaseResponse. Handlers that receive an
 * int treat 0 as failure and some also check a sentinel value, handlers that receive a String or
 * list return it as success data, and payment, cancellation and notice return the service's own
 * BaseResponse unchanged. All handlers except pustNote catch any exception, log it and return an
 * error response instead of letting it escape.
 */
package com.tormeria.wisdommedical.controller.medical;

import cn.hutool.core.util.StrUtil;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;
import com.tormeria.wisdommedical.model.MedicalRecordPackageEntity;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.MedicalAppointmentInfoReq;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.MedicalRecordReviewReq;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.res.MedicalAppointmentInfoRes;
import com.tormeria.wisdommedical.service.MedicalAppointmentInfoService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "病案复印接口")

@RequestMapping("/api/v1/medicalAppointment")
@AllArgsConstructor
public class MedicalAppointmentController {


    private static final Logger log = LoggerFactory.getLogger(MedicalAppointmentController.class);
    private final MedicalAppointmentInfoService medicalAppointmentInfoService;

    /**
     * 按条件查询订单列表
     *
     * @param medicalAppointmentInfoReq
     * @return
     */
    @ApiOperation(value = "按条件查询订单列表", notes = "按条件查询订单列表")
    @PostMapping("/getOrderList")
    public BaseResponse<MedicalAppointmentInfoRes> getOrderList(@RequestBody MedicalAppointmentInfoReq medicalAppointmentInfoReq) {
        try {
            // The filter criteria arrive as the JSON body, and the service returns one result
            // object, not a list, which is wrapped as it is.
            MedicalAppointmentInfoRes order = medicalAppointmentInfoService.getOrderList(medicalAppointmentInfoReq);
            return BaseResponse.success(order);
        } catch (Exception e) {
            // Any exception from the service ends here, and the caller gets an error response
            // carrying e.toString(), meaning the exception class name plus its message.
            log.error("getOrder接口出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }


    /**
     * 根据订单编号获取订单详情
     *
     * @param orderNumber
     * @return
     */
    @ApiOperation(value = "根据订单编号获取订单详情", notes = "根据订单编号获取订单详情")
    @GetMapping("/getOrderDetails")
    public BaseResponse<MedicalAppointmentInfoEntity> getOrderDetails(@RequestParam("orderNumber") String orderNumber) {
        try {
            // There is no null check, so whatever the service returns for an unknown order number
            // is still passed to success.
            MedicalAppointmentInfoEntity orderDetails = medicalAppointmentInfoService.getOrderDetails(orderNumber);
            return BaseResponse.success(orderDetails);
        } catch (Exception e) {
            log.error("getOrderDetails出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }


    /**
     * 病案审核接口
     *
     * @param medicalRecordReviewReq
     * @return
     */
    @ApiOperation(value = "病案审核接口", notes = "病案审核接口")
    @PostMapping("/medicalRecordReview")
    public BaseResponse<String> medicalRecordReview(@RequestBody MedicalRecordReviewReq medicalRecordReviewReq) {
        try {
            // The service's int result is only checked against 0. Any non-zero value, such as 1 or
            // 2, counts as a successful review.
            int i = medicalAppointmentInfoService.medicalRecordReview(medicalRecordReviewReq);
            if (0 == i) {
                return BaseResponse.error("审核失败");
            }
            return BaseResponse.success("审核成功");
        } catch (Exception e) {
            log.error("MedicalRecordReview出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }


    /**
     * 物流发货接口
     *
     * @param express
     * @param expressNumber
     * @param orderNumber
     * @return
     */
    @ApiOperation(value = "物流发货接口", notes = "物流发货接口")
    @GetMapping("/medicalRecordsSent")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "express", value = "快递名称", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "expressNumber", value = "快递单号", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "orderNumber", value = "当前订单编号", required = true, dataType = "String", paramType = "query")})
    public BaseResponse<String> medicalRecordsSent(@RequestParam("express") String express, @RequestParam("expressNumber") String expressNumber, @RequestParam("orderNumber") String orderNumber) {
        try {
            // The carrier name, tracking number and order number are all required query parameters
            // and reach the service in that same order; a result of 0 reports the shipment as
            // failed.
            int i = medicalAppointmentInfoService.medicalRecordsSent(express, expressNumber, orderNumber);
            if (0 == i) {
                return BaseResponse.error("病案发货失败");
            }
            return BaseResponse.success("病案已发货");
        } catch (Exception e) {
            log.error("MedicalRecordsSent出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    /**
     * 确认取件接口
     *
     * @param orderNumber
     * @return
     */
    @ApiOperation(value = "确认取件接口", notes = "确认取件接口")
    @GetMapping("/confirmPickup")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "orderNumber", value = "当前订单编号", required = true, dataType = "String", paramType = "query"),})
    public BaseResponse<String> confirmPickup(@RequestParam("orderNumber") String orderNumber) {
        try {
            // As with review and shipping, only a result of 0 is reported as a failed pickup;
            // every other value is success.
            int i = medicalAppointmentInfoService.confirmPickup(orderNumber);
            if (0 == i) {
                return BaseResponse.error("取件失败");
            }
            return BaseResponse.success("取件成功");
        } catch (Exception e) {
            log.error("ConfirmPickup出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }


    /**
     * 获取所有病案套餐接口
     *
     * @return
     */
    @ApiOperation(value = "获取所有病案套餐接口", notes = "获取所有病案套餐接口")
    @GetMapping("/getAllMedicalRecordPackage")
    public BaseResponse<List<MedicalRecordPackageEntity>> getAllMedicalRecordPackage() {
        try {
            // The list is returned without filtering, so an empty list still gives a success
            // response.
            List<MedicalRecordPackageEntity> list = medicalAppointmentInfoService.getAllMedicalRecordPackage();
            return BaseResponse.success(list);
        } catch (Exception e) {
            log.error("getAllMedicalRecordPackage出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    /**
     * 根据状态获取病案套餐
     * @param packageStatus
     * @return
     */
    @ApiOperation(value = "根据状态获取病案套餐", notes = "根据状态获取病案套餐")
    @GetMapping("/getAllMedicalRecordPackageStatus")
    public BaseResponse<List<MedicalRecordPackageEntity>> getAllMedicalRecordPackageStatus(@RequestParam("packageStatus") String packageStatus) {
        try {
            // packageStatus is passed to the service as a raw string, without checks or conversion
            // here.
            List<MedicalRecordPackageEntity> list = medicalAppointmentInfoService.getAllMedicalRecordPackageStatus(packageStatus);
            return BaseResponse.success(list);
        } catch (Exception e) {
            log.error("getAllMedicalRecordPackageStatus出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }


    /**
     * 修改病案套餐状态
     *
     * @param status
     * @param packageNo
     * @return
     */
    @ApiOperation(value = "修改病案套餐状态", notes = "修改病案套餐状态")
    @GetMapping("/medicalRecordsPackageStatus")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "status", value = "状态 上线1 下线2 删除0", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "packageNo", value = "套餐编号", required = true, dataType = "String", paramType = "query"),})
    public BaseResponse<String> medicalRecordsPackageStatus(@RequestParam("status") String status, @RequestParam("packageNo") String packageNo) {
        try {
            // The outcome message depends on both the service result and status, and the checks
            // run in order: 0 first, then 888888, then success. Example: status "0" with result
            // 888888 gives the pending-appointment error, while status "2" with result 1 gives the
            // "taken offline" success.
            int i = medicalAppointmentInfoService.medicalRecordsPackageStatus(status, packageNo);
            if (0 == i) {
                // Only "0" picks the delete-failure text; otherwise "1" picks the online-failure
                // text and any other string, not just "2", picks the offline-failure text.
                if (status.equals("0")) {
                    return BaseResponse.error("套餐删除失败");
                }
                return BaseResponse.error(status.equals("1") ? "病案套餐已上线失败" : "病案套餐已下线失败");
            }
            //888888 该套餐有待审核的预约
            if (888888 == i) {
                return BaseResponse.error("该病案套餐有待审核预约，不能删除，请先处理");
            }
            // The same three-way choice as the failure branch: "0" means deleted, "1" means
            // online, and every other status is reported as offline.
            if (status.equals("0")) {
                return BaseResponse.success("病案套餐已删除");
            }
            return BaseResponse.success(status.equals("1") ? "病案套餐已上线" : "病案套餐已下线");
        } catch (Exception e) {
            log.error("medicalRecordsPackageStatus出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }


    /**
     * 新增病案套餐
     * @param medicalRecordPackageEntity
     * @return
     */
    @ApiOperation(value = "新增病案套餐", notes = "新增病案套餐")
    @PostMapping("/instMedicalRecordPackage")
    BaseResponse<String> instMedicalRecordPackage(@RequestBody MedicalRecordPackageEntity medicalRecordPackageEntity){
        try {
            // Here the 888888 result is reported as a duplicate package, a different meaning from
            // the one the status endpoint gives the same value.
            int i = medicalAppointmentInfoService.instMedicalRecordPackage(medicalRecordPackageEntity);
            if (0==i){
                return BaseResponse.error("新增病案套餐失败");
            }
            if (888888==i){
                return BaseResponse.error("病案套餐已存在请勿重复添加");
            }
            return BaseResponse.success("新增病案套餐成功");
        } catch (Exception e) {
            log.error("instMedicalRecordPackage出现验严重错误->{}", e);
            // Unlike the other handlers, this one hides the exception text and returns a fixed
            // message asking the caller to check for duplicate or bad data.
            return BaseResponse.error("新增病案套餐失败,请检查数据是否重复或有误");
        }
    }


    /**
     * 创建病案预约 创建订单
     *
     * @return
     */
    @ApiOperation(value = "创建病案预约 创建订单", notes = "创建订单")
    @PostMapping("/createMedicalAppointment")
     BaseResponse<String> createMedicalAppointment(@RequestBody MedicalAppointmentInfoEntity medicalAppointmentInfoEntity){
        try {
            // The service signals its outcome through the returned string. StrUtil.isBlank treats
            // null, empty and whitespace-only strings as failure. The literal "8888888" (seven
            // digits, unlike the six-digit int 888888 used above) means the package number is
            // wrong. Any other string is taken to be the new order number and returned as the
            // success payload.
            String orderNumber = medicalAppointmentInfoService.createMedicalAppointment(medicalAppointmentInfoEntity);
            if (StrUtil.isBlank(orderNumber)){
               return BaseResponse.error("创建订单失败!请重试");
            }
            if ("8888888".equals(orderNumber)) {
                return BaseResponse.error("当前病案套餐编号有误,请检查当前套餐是否存在");
            }
            return BaseResponse.success(orderNumber);
        } catch (Exception e) {
            log.error("createMedicalAppointment出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }


    /**
     * 病案预约支付
     *
     * @param orderNumber
     * @return
     */
    @ApiOperation(value = "病案预约支付", notes = "病案预约支付")
    @PostMapping("/payMedicalAppointment")
     BaseResponse<String> payMedicalAppointment(@RequestParam("orderNumber") String orderNumber){
        try {
            // The service builds the whole BaseResponse, success or error, and it is returned
            // unchanged; only thrown exceptions are turned into an error here.
            return medicalAppointmentInfoService.payMedicalAppointment(orderNumber);
        } catch (Exception e) {
            log.error("payMedicalAppointment出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    /**
     * 取消订单
     * @param orderNumber
     * @return
     */
    @ApiOperation(value = "取消订单", notes = "取消订单")
    @PostMapping("/cancelOrder")
    BaseResponse<String> cancelOrder(@RequestParam("orderNumber") String orderNumber){
        try {
            // As with payment, the service decides the response and this handler only converts
            // exceptions.
            return medicalAppointmentInfoService.cancelOrder(orderNumber);
        } catch (Exception e) {
            log.error("cancelOrder出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }


    /**
     * 病案复印消息提醒
     * @param orderNumber
     * @return
     */
    @ApiOperation(value = "病案复印消息提醒", notes = "病案复印消息提醒")
    @PostMapping("/pustNote")
    BaseResponse<String> pustNote(@RequestParam("orderNumber") String orderNumber) {
        // This call has no try/catch, so an exception from the service leaves the handler to
        // Spring's own handling instead of becoming a BaseResponse error.
        return medicalAppointmentInfoService.pustNote(orderNumber);
    }

}
