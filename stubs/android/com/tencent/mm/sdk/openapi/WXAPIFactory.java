// Stand-in for the WeChat open SDK's WXAPIFactory (a billing service that can't be had here).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI(context);
    }
}
