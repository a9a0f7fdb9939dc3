package com.tormeria.hkdhisfront.outpatient;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class ComfirmPayNewReq {
    /** 就诊卡号 */
    private String cardNo;
    /** 门诊流水号 */
    private String clinicNo;
    /** 合同单位：01自费 05Z医保 */
    private String pactCode;
    /** 交易流水号 */
    private String flowNo;
    /** 支付方式 */
    private String payMode;
    /** 银行交易号 */
    private String bankNo;
    /** 银行名称 */
    private String bankName;
    /** 金额 */
    private String money;
    /** 处方号，多个以|分隔 */
    private String recipeId;
    /** 医保信息 */
    private String ybInfo;
}
