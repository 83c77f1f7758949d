/*
 * A popup that behaves exactly like SelectPicPopupWindow and adds nothing of its own.
 */
package com.lorberio.batterycar.main.view;

import android.app.Activity;

/**
 * “更多”弹出框，与 SelectPicPopupWindow 相同
 */
public class MorePopWindow extends SelectPicPopupWindow {

	public MorePopWindow(Activity context) {
		super(context);
	}
}
