/*
 * Shows the signed-in user's invite code and lets them share it by SMS or through the OnekeyShare
 * panel. On start, the code is fetched only if the user has a bound vehicle; otherwise a notice
 * dialog is shown and nothing is fetched. A successful fetch stores the code in a field that both
 * share buttons check first, so sharing before the code arrives, or when the server refuses it,
 * shows a "share failed" dialog instead. Every dialog is assigned to the same field, so each OK
 * button dismisses whichever dialog was assigned last.
 */
package com.lorberio.batterycar.main.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.main.abstractes.CouponAbstract;
import com.lorberio.batterycar.user.model.CouponCodeEntity;
import com.lorberio.share.onekeyshare.OnekeyShare;
import com.google.gson.Gson;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * 类的作用 邀请好友
 */
public class InviteActivity extends BaseActivity {
    private RelativeLayout button_back;
    private TextView tvDes, tvShare,tvInviteCode;

    /**
     * Reused for every dialog this screen shows; each OK listener reads this field, not a local
     * reference.
     */
    MaterialDialog mMaterialDialog;
    /**
     * Stays null until loadData gets a successful response whose status is not "false"; the SMS
     * and share handlers test it with TextUtils.isEmpty.
     */
    private String code;
    private FrameLayout FlShortMsg;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite);
        button_back = (RelativeLayout) findViewById(R.id.button_back);
        tvDes = (TextView) findViewById(R.id.tvDes);
        FlShortMsg = (FrameLayout) findViewById(R.id.FlShortMsg);
        tvShare = (TextView) findViewById(R.id.tvShare);
        tvInviteCode = (TextView) findViewById(R.id.tvInviteCode);
        button_back.setOnClickListener(this);
        tvDes.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        FlShortMsg.setOnClickListener(this);
        // Without a bound vehicle the code is never requested, so code stays null and both share
        // actions fall through to the failure dialog.
        if (!DataUtils.isEmpty(UserInfoConfig.getUSER_CAR())) {
            loadData();
        }else {
            mMaterialDialog = new MaterialDialog(this)
                    .setTitle("提示")
                    .setMessage("您还没有绑定电动车,不能使用优惠券兑换功能")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                        }
                    });
            mMaterialDialog.show();
        }
        // The HTML font tag colours the trailing "details" word, which makes the text look like a
        // link; tapping it is handled by the tvDes case in onClick.
        String des = "向朋友发送优惠换电邀请，您也将获得优惠换电机会。<font color=\"#1fbad8\">详情</font>";
        Spanned spanned = Html.fromHtml(des);
        tvDes.setText(spanned);
    }

    private void loadData() {
        new CouponAbstract() {
            @Override
            public void getData(boolean isSuccess, String result) {
                // isSuccess false means result holds a message to show, not JSON, so it is only
                // parsed on success.
                if (isSuccess) {
                    CouponCodeEntity couponCodeEntity = new Gson().fromJson(result, CouponCodeEntity.class);
                    // Status arrives as a string, so it is compared with the literal "false"; a
                    // refused request clears the visible code and shows the server's message
                    // instead.
                    if ("false".equals(couponCodeEntity.getData().getStatus())) {
                        tvInviteCode.setText("");
                        mMaterialDialog = new MaterialDialog(InviteActivity.this)
                                .setTitle("提示")
                                .setMessage(couponCodeEntity.getData().getMessage())
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mMaterialDialog.dismiss();
                                    }
                                });
                        mMaterialDialog.show();
                    } else {
                        code = couponCodeEntity.getData().getShare_code();
                        tvInviteCode.setText(code);
                    }
                } else {
                    Toast.makeText(InviteActivity.this, result, Toast.LENGTH_SHORT).show();
                }
            }
        }.getCouponCode(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.tvDes:
                mMaterialDialog = new MaterialDialog(this)
                        .setTitle("提示")
                        .setMessage("使用您的邀请码注册的朋友可获得首次换电优惠。一旦这些朋友使用无限电，您也将获得换电优惠，金额会自动存入您的账户。")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        });
                mMaterialDialog.show();
                break;
            case R.id.FlShortMsg:
                // The SMS text embeds the code, so an empty code would send a useless invite; the
                // failure dialog is shown instead.
                if (!TextUtils.isEmpty(code)) {
                    doSendSMSTo("", "使用我的邀请码 " + code + " 获取换电优惠，http://www.shop.example/index.php/article-help-68.html下载兑换");
                }else {
                    mMaterialDialog = new MaterialDialog(this)
                            .setTitle("提示")
                            .setMessage("分享失败,请稍后再试")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            });
                    mMaterialDialog.show();
                }
                break;
            case R.id.tvShare:
                if (!TextUtils.isEmpty(code)) {
                    shareSDK();
                }else {
                    mMaterialDialog = new MaterialDialog(this)
                            .setTitle("提示")
                            .setMessage("分享失败,请稍后再试")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            });
                    mMaterialDialog.show();
                }
                break;
        }
    }

    /**
     * ACTION_SENDTO with an "smsto:" URI hands the message to an SMS app; the phone number passed
     * here is empty, so the user chooses the recipient there, and "sms_body" pre-fills the text.
     */
    public void doSendSMSTo(String phoneNumber, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", message);
        startActivity(intent);
    }

    /**
     * Only called after onClick has checked that code is non-empty, so the share text always
     * contains a real code.
     */
    private void shareSDK() {
        OnekeyShare oks = new OnekeyShare();
        // title标题
        oks.setTitle("快电");
        // text是分享文本
        oks.setText("使用我的邀请码 " + code + " 获取换电优惠，在http://www.shop.example/index.php/article-help-68.html下载兑换");
        oks.setUrl("http://www.shop.example/index.php/article-help-68.html");
        oks.setTitleUrl("http://www.shop.example/index.php/article-help-68.html");
        // 启动分享GUI
        oks.show(this);
    }
}
