package his.pojo.vo.outpatient.datas;

import java.util.List;

import his.pojo.vo.outpatient.items.PayItemResItems;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class PayItemResDatas {
    /** 门诊流水号 */
    private String admId;
    /** 费用类型 */
    private String itemType;
    /** 金额 */
    private String amount;
    /** 费用明细 */
    private List<PayItemResItems> items;
}
