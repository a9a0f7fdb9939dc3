package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.common.pojo.login.UcWxAuthReqVo;
import com.tormeria.common.pojo.login.UcWxAuthRespVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceReqVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceRespVo;
import com.tormeria.common.pojo.vo.card.CardDetailReqVo;
import com.tormeria.common.pojo.vo.card.CardDetailRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 用户中心接口。每个请求以 JSON POST 到 {userCenterUrl}/路径，应答为 BaseResponse，
 * 成功（code "1"）时返回其 data，否则返回 null。
 */
@Component
public class GetUserInfoUtil {

    private static final Logger log = LoggerFactory.getLogger(GetUserInfoUtil.class);

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * 按条件查询微信授权信息（openid）：/wxAuth
     */
    public UcWxAuthRespVo getWxAuthByCondition(UcWxAuthReqVo reqVo) {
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

    private <T> T post(String path, Object reqVo, TypeReference<BaseResponse<T>> type) {
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getUserCenterUrl() + path, JSON.toJSONString(reqVo));
            BaseResponse<T> response = JSON.parseObject(body, type);
            if (response != null && BaseResponse.SUCCESS.equals(response.getCode())) {
                return response.getData();
            }
            log.error("用户中心{}调用失败：{}", path, body);
        } catch (Exception e) {
            log.error("用户中心{}调用异常：{}", path, e.getMessage());
        }
        return null;
    }
}
