// Stand-in for the WeChat open SDK's IWXAPI (a billing service that can't be had here).
// WeChat can't pay here, so every pay request is answered as cancelled by the user (errCode -2),
// the way WeChat answers: it opens the app's <package>.wxapi.WXPayEntryActivity with the response.
// An app without that activity gets no answer, as with the real SDK.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public class IWXAPI {

    /** errCode of a payment the user cancelled */
    private static final int ERR_USER_CANCEL = -2;

    private final Context context;

    IWXAPI(Context context) {
        this.context = context;
    }

    public boolean registerApp(String appId) {
        return true;
    }

    public boolean sendReq(PayReq req) {
        Intent resp = new Intent();
        resp.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
        resp.putExtra("errCode", ERR_USER_CANCEL);
        resp.putExtra("extData", req.extData);
        if (context.getPackageManager().resolveActivity(resp, 0) != null) {
            context.startActivity(resp);
        }
        return true;
    }
}
