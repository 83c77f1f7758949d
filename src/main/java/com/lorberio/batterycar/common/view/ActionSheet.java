/*
 * Bottom menu dialog. Items and a cancel title are collected first; then showMenu builds one
 * vertical panel of buttons in code, pins the window to the bottom at full width and shows it.
 * Item buttons carry their index as a tag and the cancel button has none, so the shared onClick
 * dismisses the dialog and reports only tagged clicks to the listener. The buttons are rebuilt on
 * every showMenu call.
 */
package com.lorberio.batterycar.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * iOS 风格的底部菜单：一列选项按钮加一个取消按钮，点选项回调其位置（从 0 开始）。
 */
public class ActionSheet extends Dialog implements View.OnClickListener {

    /**
     * Receives the zero-based index of the tapped item; cancel is never reported.
     */
    public interface MenuItemClickListener {
        void onItemClick(int itemPosition);
    }

    private static final int ITEM_BG = Color.WHITE;
    private static final int ITEM_TEXT = Color.parseColor("#007AFF");

    /**
     * Items keep the order they were added in, and repeated addItems calls append rather than
     * replace.
     */
    private List<String> items = new ArrayList<>();
    private String cancelTitle = "取消";
    private MenuItemClickListener mListener;

    public ActionSheet(Context context) {
        super(context);
        // Must run before any content is set, so it is done in the constructor rather than in
        // showMenu.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setCancelButtonTitle(String title) {
        cancelTitle = title;
    }

    public void addItems(String... titles) {
        Collections.addAll(items, titles);
    }

    public void setItemClickListener(MenuItemClickListener listener) {
        mListener = listener;
    }

    public void setCancelableOnTouchMenuOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    /**
     * 按已加入的选项搭出菜单，贴在屏幕底部显示
     */
    public void showMenu() {
        float density = getContext().getResources().getDisplayMetrics().density;
        // 8 dp in pixels, for example 16 px at density 2.0.
        int pad = (int) (8 * density);
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(pad, pad, pad, pad);
        for (int i = 0; i < items.size(); i++) {
            Button item = createButton(items.get(i), density);
            // onClick reports this index tag after unboxing the Integer.
            item.setTag(i);
            item.setOnClickListener(this);
            panel.addView(item);
        }
        Button cancel = createButton(cancelTitle, density);
        cancel.setTypeface(Typeface.DEFAULT_BOLD);
        cancel.setOnClickListener(this);
        // createButton already set LinearLayout params, so this cast holds, and the margin change
        // applies when the view is added.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cancel.getLayoutParams();
        lp.topMargin = pad;
        panel.addView(cancel);
        setContentView(panel);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // Full width with wrap height keeps the panel at its content height along the bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        show();
    }

    private Button createButton(String title, float density) {
        Button button = new Button(getContext());
        button.setText(title);
        button.setTextColor(ITEM_TEXT);
        button.setTextSize(18);
        button.setBackgroundColor(ITEM_BG);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
        // Leaves a 1 px gap above each button.
        lp.topMargin = 1;
        button.setLayoutParams(lp);
        return button;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the listener runs, for items and cancel alike.
        dismiss();
        // 取消按钮没有 tag
        if (v.getTag() != null && mListener != null) {
            mListener.onItemClick((Integer) v.getTag());
        }
    }
}
