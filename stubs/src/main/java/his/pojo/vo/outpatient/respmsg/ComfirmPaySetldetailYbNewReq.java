package his.pojo.vo.outpatient.respmsg;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class ComfirmPaySetldetailYbNewReq {
    /** 基金支付类型 */
    private String fundPayType;
    /** 基金支付类型名称 */
    private String fundPayTypeName;
    /** 基金支付金额 */
    private String fundPayamt;
    /** 符合范围金额 */
    private String inscpScpAmt;
}
