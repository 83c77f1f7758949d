// Stand-in for the UnionPay payment plugin's pay screen (a billing service that can't be had here).
// No payment can be made: it finishes at once with extra pay_result = "cancel" (user cancelled).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));
        finish();
    }
}
