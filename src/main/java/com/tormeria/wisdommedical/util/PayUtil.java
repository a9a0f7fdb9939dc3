package com.tormeria.wisdommedical.util;

import org.springframework.stereotype.Component;

/**
 * 支付工具。OutpatientPaymentServiceImpl 注入但未调用，暂无成员。
 */
@Component
public class PayUtil {
}
