/*
 * Keeps every trade in memory: createOrder builds a trade number from the current time and a
 * shared counter, then maps the business id to it. The other calls look a trade up by the number
 * in their request body, and give an error response when the body or that number is missing or
 * unknown. prepay refuses cancelled trades and builds a new pay package on each call, with a fresh
 * nonce and timestamp. deliverNotify adds its notification to the trade's list while holding that
 * trade's lock.
 */
package com.tormeria.stub;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.api.PaymentClient;
import com.tormeria.framework.utils.MD5Utils;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import lombok.Data;
import org.springframework.stereotype.Component;

/**
 * Stand-in (stubs/) for the payment centre behind the maker's PaymentClient.
 * createOrder gives a new trade number per business order (the same one again for a business id it already has),
 * prepay answers a WeChat-style pay package (JSON) computed for that trade, deliverApply / tradeCancel /
 * deliverNotify record what they are told and answer "1" ("0" for an unknown trade number).
 * It never reports anything paid: paid comes only from a payment notification sent to PayCallBackService.
 */
@Component
public class PaymentCentreStandIn implements PaymentClient {

    /** 支付包里的小程序 appId */
    public static final String APP_ID = "wx00standin00000";

    private final AtomicLong sequence = new AtomicLong();
    /** tradeNo -> 交易 */
    private final Map<String, Trade> trades = new ConcurrentHashMap<>();
    /** businessId -> tradeNo */
    private final Map<String, String> tradeNoByBusinessId = new ConcurrentHashMap<>();

    /** 支付平台记下的一笔交易 */
    @Data
    public static class Trade {
        private String tradeNo;
        private String businessId;
        private String prepayId;
        private boolean deliverApplied;
        private boolean cancelled;
        private final List<DeliverNotifyRequest> deliverNotifies = new ArrayList<>();
    }

    @Override
    public FrontResponse<CreateOrderResponse> createOrder(FrontRequest<CreateOrderRequest> request) {
        CreateOrderRequest body = request.getBody();
        if (body == null || body.getPayAmount() == null) {
            return FrontResponse.error(request.getTransactionId(), "订单金额不能为空");
        }
        String businessId = body.getBusinessId();
        String tradeNo = businessId == null ? null : tradeNoByBusinessId.get(businessId);
        if (tradeNo == null) {
            tradeNo = "T" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + String.format("%06d", sequence.incrementAndGet());
            Trade trade = new Trade();
            trade.setTradeNo(tradeNo);
            trade.setBusinessId(businessId);
            trades.put(tradeNo, trade);
            if (businessId != null) {
                tradeNoByBusinessId.put(businessId, tradeNo);
            }
        }
        CreateOrderResponse response = new CreateOrderResponse();
        response.setTradeNo(tradeNo);
        return FrontResponse.success(request.getTransactionId(), response);
    }

    @Override
    public FrontResponse<PrepayResponse> prepay(FrontRequest<PrepayRequest> request) {
        PrepayRequest body = request.getBody();
        Trade trade = body == null || body.getTradeNo() == null ? null : trades.get(body.getTradeNo());
        if (trade == null) {
            return FrontResponse.error(request.getTransactionId(), "交易单号不存在");
        }
        if (trade.isCancelled()) {
            return FrontResponse.error(request.getTransactionId(), "交易已撤销");
        }
        trade.setPrepayId("wx" + MD5Utils.string2MD5(trade.getTradeNo() + "|" + body.getPayAmount() + "|" + body.getRequestNo()).substring(0, 28));
        // 微信小程序调起支付所需的支付包
        JSONObject payPackage = new JSONObject(true);
        payPackage.put("appId", APP_ID);
        payPackage.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        payPackage.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        payPackage.put("package", "prepay_id=" + trade.getPrepayId());
        payPackage.put("signType", "MD5");
        payPackage.put("paySign", MD5Utils.string2MD5("appId=" + APP_ID + "&nonceStr=" + payPackage.getString("nonceStr")
                + "&package=" + payPackage.getString("package") + "&signType=MD5&timeStamp="
                + payPackage.getString("timeStamp")).toUpperCase());
        PrepayResponse response = new PrepayResponse();
        response.setPayMsg(payPackage.toJSONString());
        return FrontResponse.success(request.getTransactionId(), response);
    }

    @Override
    public FrontResponse<DeliverApplyResponse> deliverApply(FrontRequest<DeliverApplyRequest> request) {
        DeliverApplyRequest body = request.getBody();
        Trade trade = body == null || body.getTradeNo() == null ? null : trades.get(body.getTradeNo());
        if (trade == null) {
            return FrontResponse.error(request.getTransactionId(), "交易单号不存在");
        }
        trade.setDeliverApplied(true);
        return FrontResponse.success(request.getTransactionId(), new DeliverApplyResponse());
    }

    @Override
    public FrontResponse<TradeCancelResponse> tradeCancel(FrontRequest<TradeCancelRequest> request) {
        TradeCancelRequest body = request.getBody();
        Trade trade = body == null || body.getOrgTranNo() == null ? null : trades.get(body.getOrgTranNo());
        if (trade == null) {
            return FrontResponse.error(request.getTransactionId(), "原交易单号不存在");
        }
        trade.setCancelled(true);
        return FrontResponse.success(request.getTransactionId(), new TradeCancelResponse());
    }

    @Override
    public FrontResponse<Void> deliverNotify(FrontRequest<DeliverNotifyRequest> request) {
        DeliverNotifyRequest body = request.getBody();
        Trade trade = body == null || body.getTradeNo() == null ? null : trades.get(body.getTradeNo());
        if (trade == null) {
            return FrontResponse.error(request.getTransactionId(), "交易单号不存在");
        }
        synchronized (trade) {
            trade.getDeliverNotifies().add(body);
        }
        return FrontResponse.success(request.getTransactionId(), null);
    }

    /** 按交易单号查看记下的交易（测试读取） */
    public Trade getTrade(String tradeNo) {
        return trades.get(tradeNo);
    }

    /** 按业务订单号查看交易单号（测试读取） */
    public String getTradeNo(String businessId) {
        return tradeNoByBusinessId.get(businessId);
    }
}
