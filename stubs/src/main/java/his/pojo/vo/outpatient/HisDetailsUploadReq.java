package his.pojo.vo.outpatient;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class HisDetailsUploadReq {
    /** 就诊ID */
    private String mdtrtId;
}
