package com.tormeria.wisdommedical.util;

import org.springframework.stereotype.Component;

/**
 * 支付工具
 */
@Component
public class PayUtil {
}
