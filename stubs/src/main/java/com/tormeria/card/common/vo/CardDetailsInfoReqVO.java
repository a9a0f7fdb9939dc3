package com.tormeria.card.common.vo;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class CardDetailsInfoReqVO {
    /** 就诊卡ID */
    private String cardId;
    /** 渠道 */
    private String channelCode;
}
