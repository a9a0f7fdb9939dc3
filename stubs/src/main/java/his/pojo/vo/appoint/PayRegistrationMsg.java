package his.pojo.vo.appoint;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class PayRegistrationMsg {
    /** 订单号 */
    private String orderid;
    /** 支付金额 */
    private String payment;
    /** 是否成功 */
    private String success;
    /** 支付时间 */
    private String accdate;
}
