package his.pojo.vo.outpatient.items;

import java.util.List;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class GetAdmissionItems {
    /** 门诊流水号 */
    private String admId;
    /** 合并的门诊流水号 */
    private List<String> admIds;
    /** 就诊日期 */
    private String admDate;
    /** 就诊类型：O门诊 E急诊 */
    private String admType;
    /** 科室编码 */
    private String deptCode;
    /** 科室 */
    private String deptName;
    /** 医生编码 */
    private String docCode;
    /** 医生 */
    private String docName;
    /** 接诊ID */
    private String receptId;
    /** 姓名 */
    private String name;
}
