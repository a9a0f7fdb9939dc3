package com.tormeria.common.pojo.vo.card;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class CardDetailRespVO {
    /** 用户ID */
    private String userId;
}
