/*
 * Copies the gateway address from the pro settings into GateWayCommonUtil's static field once this
 * bean is wired, so later instances can reach the gateway.
 */
package com.tormeria.wisdommedical.gateway;

import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 启动时把 his 网关地址（pro.his-gateway-url）交给 GateWayCommonUtil
 */
@Component
public class GateWayConfig {

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @PostConstruct
    public void init() {
        GateWayCommonUtil.setGatewayUrl(propertiesConstant.getHisGatewayUrl());
    }
}
