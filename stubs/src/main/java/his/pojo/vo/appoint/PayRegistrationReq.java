package his.pojo.vo.appoint;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class PayRegistrationReq {
    /** 就诊卡号 */
    private String cardNo;
    /** 患者ID */
    private String patientId;
    /** 排班ID */
    private String scheduleId;
    /** 预约ID */
    private String appointId;
    /** 预约日期 */
    private String appointDate;
    /** 挂号费 */
    private String regFee;
    /** 支付渠道 */
    private String payChannel;
    /** 交易流水号 */
    private String flowNo;
    /** 支付信息 */
    private PayRegistrationMsg respMsg;
}
