/*
 * Holds the screen size in static fields and offers two window helpers. One builds a title-less
 * loading dialog with a transparent background; the other dims an activity's window by changing
 * its alpha.
 */
package com.lorberio.batterycar.common.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorberio.batterycar.R;

/**
 * 界面工具：屏幕尺寸、加载框、窗口透明度
 */
public class ViewUtil {

    /** 屏幕宽高，进入应用时赋值 */
    public static int screenWidth;
    /**
     * Zero until assigned elsewhere.
     */
    public static int screenHeight;

    /**
     * 加载框
     *
     * @param msg 提示文字
     */
    public static Dialog createLoadingDialog(Activity activity, Context context, String msg) {
        // The message is set before the view is placed in the dialog; activity and context may be
        // the same object.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        ((TextView) view.findViewById(R.id.loading_text)).setText(msg);
        Dialog dialog = new Dialog(activity);
        // requestWindowFeature must come before setContentView, or it throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is not shown here, and touches outside it do not close it; callers show and
        // dismiss it themselves.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 设置窗口透明度，弹窗显示时变暗，关闭时恢复 1f
     */
    public static void backgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // The alpha takes effect only once setAttributes is called; 0.5f dims the window and 1f
        // restores it.
        activity.getWindow().setAttributes(lp);
    }
}
