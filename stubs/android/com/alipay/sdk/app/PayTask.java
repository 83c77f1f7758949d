// Stand-in for the Alipay SDK's PayTask (a billing service that can't be had here).
// No payment can be made, so every pay call answers as a user who cancelled (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Returns the raw result string; called off the main thread, as the real call blocks. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
