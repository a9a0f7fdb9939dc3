package his.pojo.vo.outpatient.items;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class PayItemResItems {
    /** 项目ID/处方号 */
    private String id;
    /** 处方序号 */
    private String prescriptionNo;
    /** 项目名称 */
    private String desc;
    /** 费用类型 */
    private String itemType;
    /** 单位 */
    private String unit;
    /** 单价 */
    private String price;
    /** 数量 */
    private String qty;
    /** 金额 */
    private String sum;
    /** 执行科室编码 */
    private String excutDeptId;
    /** 执行科室 */
    private String excutDeptName;
}
