/*
 * Sends app and mini-program push messages, and reads push configuration, through the push center.
 * The three send methods share push, which posts the serialized request to the configured base URL
 * plus a path. It returns the center's BaseResponse unchanged, or an error response when the body
 * parses to null or the call throws. getPushConfig instead builds a four-key map as its request
 * body and goes through HttpKit.postForData, so its failures come back as null.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.pojo.vo.PushConfigurationDetailVO;
import com.tormeria.wisdommedical.pojo.vo.PushSubscribeMessageReqVO;
import com.tormeria.wisdommedical.pojo.vo.UmPushMsgAndroidReqVO;
import com.tormeria.wisdommedical.pojo.vo.UmPushMsgIOSReqVo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 推送中心接口。请求以 JSON POST 到 {pushCenterUrl}/路径，应答为 BaseResponse。
 */
@Component
public class PushInfoManagerUtils {

    private static final Logger log = LoggerFactory.getLogger(PushInfoManagerUtils.class);

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * 友盟安卓推送：/android
     */
    public BaseResponse<String> pushAndroidMessage(UmPushMsgAndroidReqVO reqVO) {
        return push("/android", reqVO);
    }

    /**
     * 友盟 IOS 推送：/ios
     */
    public BaseResponse<String> pushIOSMessage(UmPushMsgIOSReqVo reqVo) {
        return push("/ios", reqVo);
    }

    /**
     * 小程序订阅消息推送：/subscribe
     */
    public BaseResponse<String> pushSubscribeMessage(PushSubscribeMessageReqVO reqVO) {
        return push("/subscribe", reqVO);
    }

    /**
     * 查询推送配置：/config，失败返回 null
     *
     * @param appCode      应用编码
     * @param pushType     推送方式，如 weChatApplets、youmengPush
     * @param userType     用户类型，如 patient
     * @param terminalType 终端，如 weChatApplets、IOS、Android
     */
    public PushConfigurationDetailVO getPushConfig(String appCode, String pushType, String userType, String terminalType) {
        // LinkedHashMap keeps the keys in insertion order: appCode, pushType, userType,
        // terminalType.
        Map<String, String> req = new LinkedHashMap<>();
        req.put("appCode", appCode);
        req.put("pushType", pushType);
        req.put("userType", userType);
        req.put("terminalType", terminalType);
        return HttpKit.postForData(propertiesConstant.getPushCenterUrl() + "/config", req, new TypeReference<BaseResponse<PushConfigurationDetailVO>>() {
        });
    }

    /**
     * 推送结果原样返回；推送中心不可达时返回失败（code "0"），不返回 null
     */
    private BaseResponse<String> push(String path, Object reqVO) {
        try {
            // Unlike postForData, the center's reply code is not checked here; callers get the
            // reply as it is and must look at its code themselves.
            String body = HttpKit.jsonPost(propertiesConstant.getPushCenterUrl() + path, JSON.toJSONString(reqVO));
            BaseResponse<String> response = JSON.parseObject(body, new TypeReference<BaseResponse<String>>() {
            });
            // A reply that parses to null is turned into an error rather than being passed on.
            if (response != null) {
                return response;
            }
            return BaseResponse.error("推送中心无应答");
        } catch (Exception e) {
            log.error("推送中心{}调用异常：{}", path, e.getMessage());
            // The exception message becomes the error text; getMessage can be null for some
            // exceptions, so the error may carry no text.
            return BaseResponse.error(e.getMessage());
        }
    }
}
