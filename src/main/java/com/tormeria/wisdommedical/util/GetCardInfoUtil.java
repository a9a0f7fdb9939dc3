/*
 * Looks up a visit card's details at the card center through HttpKit.postForData, using the
 * configured card center base URL.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson.TypeReference;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 就诊卡中心接口
 */
@Component
public class GetCardInfoUtil {

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * 查询就诊卡详情：POST {cardCenterUrl}/detail，应答 BaseResponse<CardDetailsInfoRespVO>。
     * 查询失败或卡不存在时返回 null。
     */
    public CardDetailsInfoRespVO getCardDetail(CardDetailsInfoReqVO reqVO) {
        // The empty anonymous subclass keeps the generic type, so data is parsed as
        // CardDetailsInfoRespVO; any error inside postForData is logged there and comes back here
        // as null.
        return HttpKit.postForData(propertiesConstant.getCardCenterUrl() + "/detail", reqVO, new TypeReference<BaseResponse<CardDetailsInfoRespVO>>() {
        });
    }
}
