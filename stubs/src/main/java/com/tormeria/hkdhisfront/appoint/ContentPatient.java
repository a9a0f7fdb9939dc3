package com.tormeria.hkdhisfront.appoint;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 * HIS patient of a card (ScheduleClient.checkUserInfo).
 */
@Data
public class ContentPatient {
    /** 就诊卡号 */
    private String cardNo;
    /** 姓名 */
    private String patientName;
    /** 性别：男/女 */
    private String sex;
    /** 身份证号 */
    private String IDCardNo;
}
