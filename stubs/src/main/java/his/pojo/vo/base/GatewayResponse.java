package his.pojo.vo.base;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class GatewayResponse<T> {
    private String transactionId;
    private String code;
    private String errCode;
    private String msg;
    private T data;
}
