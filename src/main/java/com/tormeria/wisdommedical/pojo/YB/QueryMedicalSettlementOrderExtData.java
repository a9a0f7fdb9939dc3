/*
 * Target type for decoding the extData JSON string of a settlement query reply. It holds a
 * settlement summary, a list of fund breakdown rows, the payment channel and the account-use flag.
 * Every amount and date is a String, so callers must convert these values before doing arithmetic
 * or comparisons.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

import java.util.List;

/**
 * 医保结算订单查询应答 extData 的内容：结算信息、基金分项、支付渠道
 */
@Data
public class QueryMedicalSettlementOrderExtData {
    /** 结算信息 */
    private Setlinfo setlinfo;
    /** 结算基金分项 */
    private List<Setldetail> setldetail;
    /** 支付渠道 */
    private PayChnlInfo payChnlInfo;
    /** 个人账户使用标志 */
    private String acctFlag;

    /**
     * Settlement summary, with every field, including amounts, age and times, kept as a string
     * exactly as sent, so a missing value stays null rather than zero. Its field names are
     * camelCase while Setldetail's are snake_case, so each nested type binds under its own naming.
     */
    @Data
    public static class Setlinfo {
        /** 个人账户共济支付金额 */
        private String acctMulaidPay;
        /** 个人账户支出 */
        private String acctPay;
        /** 实际支付起付线 */
        private String actPayDedc;
        /** 年龄 */
        private String age;
        /** 余额 */
        private String balc;
        /** 出生日期 */
        private String brdy;
        /** 证件号码 */
        private String certno;
        /** 清算经办机构 */
        private String clrOptins;
        /** 清算类别 */
        private String clrType;
        /** 清算方式 */
        private String clrWay;
        /** 公务员标志 */
        private String cvlservFlag;
        /** 公务员医疗补助资金支出 */
        private String cvlservPay;
        /** 全自费金额 */
        private String fulamtOwnpayAmt;
        /** 基金支付总额 */
        private String fundPaySumamt;
        /** 性别 */
        private String gend;
        /** 企业补充医疗保险基金支出 */
        private String hifesPay;
        /** 居民大病保险资金支出 */
        private String hifmiPay;
        /** 职工大额医疗费用补助基金支出 */
        private String hifobPay;
        /** 基本医疗保险统筹基金支出 */
        private String hifpPay;
        /** 医院负担金额 */
        private String hospPartAmt;
        /** 符合政策范围金额 */
        private String inscpScpAmt;
        /** 险种类型 */
        private String insutype;
        /** 医疗救助基金支出 */
        private String mafPay;
        /** 就诊凭证类型 */
        private String mdtrtCertType;
        /** 就诊ID */
        private String mdtrtId;
        /** 医疗类别 */
        private String medType;
        /** 医疗费总额 */
        private String medfeeSumamt;
        /** 医药机构结算ID */
        private String medinsSetlId;
        /** 民族 */
        private String naty;
        /** 其他支出 */
        private String othPay;
        /** 超限价自费费用 */
        private String overlmtSelfpay;
        /** 基本医疗保险统筹基金支付比例 */
        private String poolPropSelfpay;
        /** 先行自付金额 */
        private String preselfpayAmt;
        /** 个人现金支出 */
        private String psnCashPay;
        /** 人员证件类型 */
        private String psnCertType;
        /** 人员姓名 */
        private String psnName;
        /** 人员编号 */
        private String psnNo;
        /** 个人负担总金额 */
        private String psnPartAmt;
        /** 人员类别 */
        private String psnType;
        /** 结算ID */
        private String setlId;
        /** 结算时间 */
        private String setlTime;
    }

    /** 基金分项，字段名与医保平台返回的一致 */
    @Data
    public static class Setldetail {
        /** 基金支付类型 */
        private String fund_pay_type;
        /** 基金支付类型名称 */
        private String fund_pay_type_name;
        /** 基金支付金额 */
        private String fund_payamt;
        /** 符合政策范围金额 */
        private String inscp_scp_amt;
    }

    /**
     * Identifier and name of the channel that paid the settlement.
     */
    @Data
    public static class PayChnlInfo {
        /**
         * The channel id is a plain string; no code here maps it to a name, which arrives
         * separately in payChnlName.
         */
        private String payChnlId;
        private String payChnlName;
    }
}
