// Stand-in for the UnionPay payment plugin's UPPayAssistEx (a billing service that can't be had here).
// It opens the plugin screen (com.unionpay.uppay.PayActivity, also a stand-in) for a result; that
// screen answers at once as a user who cancelled (extra pay_result = "cancel").
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    /** request code of the plugin screen */
    private static final int REQUEST_PAY = 10;

    /** @return 0 once the plugin screen is started */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("tn", orderInfo);
        ((Activity) context).startActivityForResult(intent, REQUEST_PAY);
        return 0;
    }
}
