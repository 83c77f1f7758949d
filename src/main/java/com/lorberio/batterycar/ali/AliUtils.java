/*
 * Builds an Alipay order string from a payment id and amount, runs the Alipay PayTask on a new
 * background thread, and posts the raw result string back through the caller's Handler as a
 * message tagged SDK_PAY_FLAG. PayResult can then read the status out of that string.
 */
package com.lorberio.batterycar.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付
 */
public class AliUtils {

    /** 支付结果消息，Handler 中 msg.obj 为支付宝返回的原始结果串 */
    public static final int SDK_PAY_FLAG = 1;

    /**
     * 调起支付宝支付（支付调用会阻塞，放在子线程），结果发给 handler
     *
     * @param paymentId 商城支付单号
     * @param amount    金额（元，两位小数）
     */
    public static void pay(final Activity activity, final Handler handler, String paymentId, String amount) {
        // The order string is built before the thread starts, so the Runnable only captures it
        // along with the final activity and handler.
        final String orderInfo = getOrderInfo(paymentId, amount);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // pay blocks until the Alipay flow returns, which is why it runs off the calling
                // thread.
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result reaches the caller only through this message; the outer pay method
                // returns nothing.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 订单信息
     */
    private static String getOrderInfo(String paymentId, String amount) {
        // Each value is wrapped in double quotes and the pairs are joined with &; paymentId and
        // amount are inserted as given, without encoding.
        return "out_trade_no=\"" + paymentId + "\""
                + "&subject=\"账户充值\""
                + "&body=\"账户充值\""
                + "&total_fee=\"" + amount + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
    }
}
