package his.pojo.vo.appoint;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class PayRegistrationRes {
    /** 收据号 */
    private String receiptId;
    /** 就诊地址 */
    private String admitAddress;
}
