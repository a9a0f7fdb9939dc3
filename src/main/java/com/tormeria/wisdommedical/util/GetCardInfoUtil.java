package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 就诊卡中心接口
 */
@Component
public class GetCardInfoUtil {

    private static final Logger log = LoggerFactory.getLogger(GetCardInfoUtil.class);

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * 查询就诊卡详情：POST {cardCenterUrl}/detail，应答 BaseResponse<CardDetailsInfoRespVO>。
     * 查询失败或卡不存在时返回 null。
     */
    public CardDetailsInfoRespVO getCardDetail(CardDetailsInfoReqVO reqVO) {
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getCardCenterUrl() + "/detail", JSON.toJSONString(reqVO));
            BaseResponse<CardDetailsInfoRespVO> response = JSON.parseObject(body, new TypeReference<BaseResponse<CardDetailsInfoRespVO>>() {
            });
            if (response != null && BaseResponse.SUCCESS.equals(response.getCode())) {
                return response.getData();
            }
            log.error("查询就诊卡详情失败：{}", body);
        } catch (Exception e) {
            log.error("查询就诊卡详情异常：{}", e.getMessage());
        }
        return null;
    }
}
