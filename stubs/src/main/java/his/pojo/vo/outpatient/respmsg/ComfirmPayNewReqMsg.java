package his.pojo.vo.outpatient.respmsg;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class ComfirmPayNewReqMsg {
    /** 订单号 */
    private String orderid;
    /** 支付金额 */
    private String payment;
    /** 支付日期 */
    private String accdate;
}
