package com.tormeria.card.common.vo;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class CardDetailsInfoRespVO {
    /** 就诊卡ID */
    private String cardId;
    /** 就诊卡号 */
    private String cardNo;
    /** 卡类型名称 */
    private String cardTypeName;
    /** 证件号 */
    private String credNo;
    /** 性别：1男 2女 */
    private Short gender;
    /** 姓名 */
    private String patientName;
    /** 患者ID */
    private String patientId;
}
