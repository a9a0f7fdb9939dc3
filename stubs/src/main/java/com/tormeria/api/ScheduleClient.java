package com.tormeria.api;

import com.tormeria.hkdhisfront.appoint.ReponsePatientVo;
import com.tormeria.hkdhisfront.appoint.RequestCardNoVo;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 * HIS 挂号排班接口。
 */
public interface ScheduleClient {

    /** 按就诊卡号查询患者信息 */
    FrontResponse<ReponsePatientVo> checkUserInfo(FrontRequest<RequestCardNoVo> request);
}
