/*
 * Shows a Toast from the caller's context with the given text and a duration such as
 * Toast.LENGTH_SHORT.
 */
package com.lorberio.batterycar.common.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void TextToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
