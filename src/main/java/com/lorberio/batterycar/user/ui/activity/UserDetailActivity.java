/*
 * Shows the signed-in user's photo, nickname and sex from the shared record in DataUtils. The user
 * can edit the nickname through a centered popup or the sex through an action sheet. Both edit
 * paths set a pending field (nicknameStr or sexStr) and then call saveUserInfo. saveUserInfo sends
 * both values through ChangeUserInfoAbs and, only on success, writes them to the labels and back
 * into DataUtils.sUserInfoData. Row clicks reach onClick because initView registers the activity
 * as the listener.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.ImageUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.common.view.ActionSheet;
import com.lorberio.batterycar.main.abstractes.ChangeUserInfoAbs;

import java.io.File;

public class UserDetailActivity extends BaseActivity implements ActionSheet.MenuItemClickListener {

    private RelativeLayout backBtn;
    private RelativeLayout sexMain;


    private TextView nickname;// 昵称
    private RelativeLayout nicknameMain;

    private ImageView user_photo;
    private RelativeLayout rlUpdatePassword;

    private Dialog progressDialog;
    //图片存储路径
    public static final String HEADERIMAGEPATH = Environment
            .getExternalStorageDirectory() + File.separator
            + "BatteryCar/image";
    public static final String HEADERIMAGENAME = "header_image.jpg";

    private TextView user_sex;// 性别
    /**
     * Pending values sent to the server, seeded from the shared record in initData; saveUserInfo
     * always sends both, so editing one resends the other's current value.
     */
    private String nicknameStr = "";
    private String sexStr = "";
    public static PopupWindow mPopupWindow;
    /**
     * onItemClick indexes this array with the action sheet's item position, so the order passed to
     * addItems must match this order.
     */
    private String[] sexContent = {"男", "女"};

    /**
     * initView must run before initData, because refreshWidgetData writes into the views that
     * initView looks up.
     */
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.user_details_layout);
        initView();
        initData();
    }

    private void initView() {
        backBtn = (RelativeLayout) findViewById(R.id.back_but);
        backBtn.setOnClickListener(this);
        user_photo = (ImageView) findViewById(R.id.user_photo);///用户头像
        nickname = (TextView) findViewById(R.id.nicheng);///用户昵称
        nickname.setOnClickListener(this);
        user_sex = (TextView) findViewById(R.id.user_sex);///用户性别
        user_sex.setOnClickListener(this);

        rlUpdatePassword= (RelativeLayout) findViewById(R.id.rlUpdatePassword);
        rlUpdatePassword.setOnClickListener(this);

        nicknameMain = (RelativeLayout) findViewById(R.id.name);///昵称 转跳
        nicknameMain.setOnClickListener(this);
        sexMain = (RelativeLayout) findViewById(R.id.sex_main);///性别 转跳
        sexMain.setOnClickListener(this);
    }

    private void initData() {
        // Expects DataUtils.sUserInfoData and its getData() to be populated before this screen is
        // created.
        nicknameStr = DataUtils.sUserInfoData.getData().getNickname();
        sexStr = DataUtils.sUserInfoData.getData().getSex();

        refreshWidgetData();
    }

    private void refreshWidgetData() {
        // The photo address is the stored pic path appended to a fixed host prefix; the labels
        // show the pending strings rather than reading the record again.
        ImageUtils.displayImage("http://www.shop.example/" + DataUtils.sUserInfoData.getData().getPic(),user_photo);
        nickname.setText(nicknameStr);
        user_sex.setText(sexStr);

    }


    /**
     * 弹出输入选择框
     */
    private void ejectPrompt() {
        LayoutInflater inflater = LayoutInflater.from(UserDetailActivity.this);
        final View popWindow = inflater.inflate(R.layout.popup_window_nickname, null);
        final Button cancelBtn = (Button) popWindow.findViewById(R.id.cancel_btn);
        final EditText nicknameEdt= (EditText) popWindow.findViewById(R.id.nickname_edt);
        // Cancel only dismisses, leaving nicknameStr unchanged.
        cancelBtn.setOnClickListener(v -> mPopupWindow.dismiss());

        Button sureBtn = (Button) popWindow.findViewById(R.id.sure_btn);
        sureBtn.setOnClickListener(v -> {
            // Empty input keeps the popup open with a toast; otherwise the text becomes the
            // pending nickname before the popup closes and the save starts.
            if(TextUtils.isEmpty(getStr(nicknameEdt))){
                toast("请填写昵称");
            }else {
                nicknameStr=getStr(nicknameEdt);
                mPopupWindow.dismiss();
                saveUserInfo();
            }
        });

        popWindow.setFocusable(true);
        popWindow.setFocusableInTouchMode(true);
        // Width is seven tenths of the screen using integer division first: for a width of 1085,
        // 1085/10 = 108 and 108*7 = 756 pixels.
        mPopupWindow = new PopupWindow(popWindow, ViewUtil.screenWidth / 10 * 7, LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        mPopupWindow.setBackgroundDrawable(cd);
        // Dims the activity while the popup is open; the dismiss listener restores alpha 1, so
        // cancel, confirm and back all undo the dimming.
        ViewUtil.backgroundAlpha(this, 0.8f);
        mPopupWindow.setOnDismissListener(() -> {
            ViewUtil.backgroundAlpha(UserDetailActivity.this, 1f);
        });

        // Returns false so the key event is not consumed after the popup is dismissed.
        popWindow.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                mPopupWindow.dismiss();
            }
            return false;
        });
        // A freshly inflated copy of the layout serves only as the parent view for centering the
        // popup.
        mPopupWindow.showAtLocation(LayoutInflater.from(UserDetailActivity.this).inflate(R.layout.user_details_layout, null), Gravity.CENTER, 0, 0);
    }

    private void saveUserInfo() {
        // The loading dialog stays up until the save callback dismisses it.
        progressDialog = ViewUtil.createLoadingDialog(UserDetailActivity.this, UserDetailActivity.this, "正在同步用户信息...");
        progressDialog.show();
        new ChangeUserInfoAbs() {

            @Override
            public void getData(boolean b, String message) {
                toast(message);
                progressDialog.dismiss();
                // Only a successful save updates the labels and the shared record, so other
                // readers of DataUtils see the new values.
                if (b) {
                    nickname.setText(nicknameStr);
                    user_sex.setText(sexStr);
                    DataUtils.sUserInfoData.getData().setNickname(nicknameStr);
                    DataUtils.sUserInfoData.getData().setSex(sexStr);
                }
            }

        }.changeUserInfo(sexStr,nicknameStr);
    }




    /**
     * 点击性别框
     */
    public void showActionSheet() {
        // The theme is set before the ActionSheet is constructed so the sheet picks up that style.
        setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet menuView = new ActionSheet(this);
        menuView.setCancelButtonTitle("cancel");// before add items
        menuView.addItems(sexContent);
        menuView.setItemClickListener(this);
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name:
                ejectPrompt();
                break;

            case R.id.back_but:
                finish();
                break;
            case R.id.sex_main:
                showActionSheet();
                break;
            case R.id.rlUpdatePassword:
                startActivity(new Intent(this, UpdatePassWordActivity.class));
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(int itemPosition) {
        // Position 0 selects the first entry and 1 the second; the choice is saved at once with no
        // separate confirmation.
        sexStr = sexContent[itemPosition];
        saveUserInfo();
    }

}
