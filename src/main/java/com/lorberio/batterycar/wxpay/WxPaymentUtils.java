/*
 * Starts a payment in the WeChat app for a shop payment order. The values given to the constructor
 * are held until payment() registers the app id, builds a PayReq and sends it. The result arrives
 * later at WXPayEntryActivity.
 */
package com.lorberio.batterycar.wxpay;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：调起微信为商城支付单付款，支付结果由微信回调应用的 wxapi.WXPayEntryActivity
 */
public class WxPaymentUtils {

    /** 微信开放平台的应用 id（未配置） */
    public static final String APP_ID = "";

    private Activity mActivity;
    private String mPaymentId;// 商城支付单号
    private String mAmount;// 金额（元）
    private String mBody;// 商品描述
    private String mType;// 支付方式

    public WxPaymentUtils(Activity activity, String paymentId, String amount, String body, String type) {
        mActivity = activity;
        mPaymentId = paymentId;
        mAmount = amount;
        mBody = body;
        mType = type;
    }

    public void payment() {
        // A new API object is created and registered with APP_ID on every payment() call.
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, APP_ID);
        api.registerApp(APP_ID);
        PayReq req = new PayReq();
        req.appId = APP_ID;
        // 商城的支付单即预支付单
        req.prepayId = mPaymentId;
        // Joins type, body and amount with colons; for example "wx", "battery" and "12.00" give
        // "wx:battery:12.00".
        req.extData = mType + ":" + mBody + ":" + mAmount;
        api.sendReq(req);
    }
}
