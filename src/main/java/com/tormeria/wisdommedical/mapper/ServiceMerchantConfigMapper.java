/*
 * Looks up one merchant's settings for one business code, such as the outpatient payment code from
 * ServiceCodeEnum.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Mapper;

/**
 * 商户业务配置 (service_merchant_config)
 */
@Mapper
public interface ServiceMerchantConfigMapper {

    ServiceMerchantConfigEntity selectByMerSeqAndSysSeq(@Param("merchantSeq") String merchantSeq, @Param("bizSysSeq") String bizSysSeq);
}
