/*
 * Three user center lookups: WeChat authorization, card number and last login device. Each names
 * only its path and reply type and hands off to the shared post helper. That helper adds the
 * configured user center base URL and delegates to HttpKit.postForData, so parsing, the success
 * check and error logging all happen there.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson.TypeReference;
import com.tormeria.common.pojo.login.UcWxAuthReqVo;
import com.tormeria.common.pojo.login.UcWxAuthRespVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceReqVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceRespVo;
import com.tormeria.common.pojo.vo.card.CardDetailReqVo;
import com.tormeria.common.pojo.vo.card.CardDetailRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 用户中心接口。每个请求以 JSON POST 到 {userCenterUrl}/路径，应答为 BaseResponse，
 * 成功（code "1"）时返回其 data，否则返回 null。
 */
@Component
public class GetUserInfoUtil {

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * 按条件查询微信授权信息（openid）：/wxAuth
     */
    public UcWxAuthRespVo getWxAuthByCondition(UcWxAuthReqVo reqVo) {
        // The `{}` makes an anonymous subclass so the generic reply type is kept at runtime;
        // without it fastjson would build data as a plain JSON object.
        return post("/wxAuth", reqVo, new TypeReference<BaseResponse<UcWxAuthRespVo>>() {
        });
    }

    /**
     * 按就诊卡号查询卡信息（含 userId）：/byCardNo
     */
    public CardDetailRespVO getByCardNo(CardDetailReqVo reqVo) {
        return post("/byCardNo", reqVo, new TypeReference<BaseResponse<CardDetailRespVO>>() {
        });
    }

    /**
     * 查询用户最后登录的设备：/lastLoginDevice
     */
    public UserLastLoginDeviceRespVo getUserLastLoginDevice(UserLastLoginDeviceReqVo reqVo) {
        return post("/lastLoginDevice", reqVo, new TypeReference<BaseResponse<UserLastLoginDeviceRespVo>>() {
        });
    }

    /**
     * The base URL is read from configuration on every call and joined with the path as given, so
     * every path passed in starts with a slash.
     */
    private <T> T post(String path, Object reqVo, TypeReference<BaseResponse<T>> type) {
        return HttpKit.postForData(propertiesConstant.getUserCenterUrl() + path, reqVo, type);
    }
}
