package his.pojo.vo.base;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class GatewayRequest<T> {
    private String transactionId;
    private String organCode;
    private String channel;
    private String channelName;
    private String keyWord;
    private T body;
}
