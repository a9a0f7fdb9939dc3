package his.pojo.vo.outpatient;

import his.pojo.vo.outpatient.respmsg.ComfirmPaySetldetailYbNewReq;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 * 医保门诊缴费结算确认（HIS）。
 */
@Data
public class ComfirmPayYbNewReq {
    // 结算明细 setldetail
    private List<ComfirmPaySetldetailYbNewReq> setldetail;

    // 结算信息 setlinfo
    private String acctMulaidPay;
    private String acctPay;
    private String actPayDedc;
    private String age;
    private String balc;
    private String brdy;
    private String certno;
    private String clrOptins;
    private String clrType;
    private String clrWay;
    private String cvlservFlag;
    private String cvlservPay;
    private String fulamtOwnpayAmt;
    private String fundPaySumamt;
    private String gend;
    private String hifesPay;
    private String hifmiPay;
    private String hifobPay;
    private String hifpPay;
    private String hospPartAmt;
    private String inscpScpAmt2;
    private String insutype;
    private String mafPay;
    private String mdtrtCertType;
    private String mdtrtId;
    private String medType;
    private String medfeeSumamt;
    private String medinsSetlId;
    private String naty;
    private String othPay;
    private String overlmtSelfpay;
    private String poolPropSelfpay;
    private String preselfpayAmt;
    private String psnCashPay;
    private String psnCertType;
    private String psnName;
    private String psnNo;
    private String psnPartAmt;
    private String psnType;
    private String setlId;
    private String setlTime;

    // 支付渠道
    private String payChnlId;
    private String payChnlName;
    private String acctFlag;

    // 医保订单
    private BigDecimal feeSumamt;
    private BigDecimal fundPay;
    private String hiChrgTime;
    private String hiDocSn;
    private String hiPlafSn;
    private String hiRgstSn;
    private BigDecimal ownpayAmt;
    private String payOrdId;
    private BigDecimal psnAcctPay;
    private String revsToken;
    private String traceTime;

    // 医院与交易
    private String medOrgOrd;
    private String orgCodg;
    private String orgName;
    private String timestamp;
    private BigDecimal refundAmount;
    private String outTradeNo;
    private String tradeNo;
}
