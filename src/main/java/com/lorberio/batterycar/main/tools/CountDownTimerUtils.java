package com.lorberio.batterycar.main.tools;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.lorberio.batterycar.R;

/**
 * 获取验证码倒计时
 */
public class CountDownTimerUtils extends CountDownTimer {
    private TextView mTextView;
    private Context mContext;

    /**
     * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
     *                          until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public CountDownTimerUtils(long millisInFuture, long countDownInterval, Context context, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.mContext = context;
        this.mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Disabled for the whole countdown so the code cannot be requested again; onFinish enables
        // it again.
        mTextView.setEnabled(false);
        // Whole seconds, truncated: 59500 ms shows "59秒后重新获取".
        mTextView.setText(millisUntilFinished / 1000 + "秒后重新获取");
        mTextView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_gray));
    }

    @Override
    public void onFinish() {
        mTextView.setText("获取验证码");
        mTextView.setEnabled(true);
        mTextView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_red));
    }


}
