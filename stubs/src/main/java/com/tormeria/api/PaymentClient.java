package com.tormeria.api;

import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.hkdhisfront.payment.CreateOrderRequest;
import com.tormeria.hkdhisfront.payment.CreateOrderResponse;
import com.tormeria.hkdhisfront.payment.DeliverApplyRequest;
import com.tormeria.hkdhisfront.payment.DeliverApplyResponse;
import com.tormeria.hkdhisfront.payment.DeliverNotifyRequest;
import com.tormeria.hkdhisfront.payment.PrepayRequest;
import com.tormeria.hkdhisfront.payment.PrepayResponse;
import com.tormeria.hkdhisfront.payment.TradeCancelRequest;
import com.tormeria.hkdhisfront.payment.TradeCancelResponse;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 * 支付平台接口。
 */
public interface PaymentClient {

    /** 创建交易订单 */
    FrontResponse<CreateOrderResponse> createOrder(FrontRequest<CreateOrderRequest> request);

    /** 预支付，返回支付包 */
    FrontResponse<PrepayResponse> prepay(FrontRequest<PrepayRequest> request);

    /** 交货申请 */
    FrontResponse<DeliverApplyResponse> deliverApply(FrontRequest<DeliverApplyRequest> request);

    /** 交易撤销 */
    FrontResponse<TradeCancelResponse> tradeCancel(FrontRequest<TradeCancelRequest> request);

    /** 交货通知（无返回体） */
    FrontResponse<Void> deliverNotify(FrontRequest<DeliverNotifyRequest> request);
}
