/*
 * Lets a user redeem a coupon code. While the user types, a text watcher recolours the submit
 * button; a tap on submit sends the trimmed code through CouponAbstract.exchangeCoupon, but only
 * when a car is bound. Each outcome (no car bound, empty code, failed request or server reply) is
 * shown as a toast or a MaterialDialog. Every dialog is stored in mMaterialDialog, and its OK
 * button dismisses whichever dialog that field holds.
 */
package com.lorberio.batterycar.main.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.main.abstractes.CouponAbstract;
import com.lorberio.batterycar.user.model.ExchangeEntity;
import com.google.gson.Gson;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * 优惠券兑换
 */
public class ExchangeActivity extends BaseActivity {

    private EditText edtCode;
    private Button btnCommit;
    /**
     * Holds the most recent dialog so its OK listener can dismiss it; each new dialog replaces the
     * reference.
     */
    MaterialDialog mMaterialDialog;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_exchange);

        View btn_back = findViewById(R.id.button_back);
        edtCode = (EditText) findViewById(R.id.edtCode);
        btnCommit = (Button) findViewById(R.id.btnCommit);
        btn_back.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        edtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button's background has to be a GradientDrawable for this cast and setColor
                // to work.
                GradientDrawable myGrad = (GradientDrawable) btnCommit.getBackground();
                // count is the number of characters this edit inserted, not the text length:
                // typing one letter gives 1 and the dark colour, and a deletion gives 0 and the
                // grey colour.
                if (count < 1) {
                    myGrad.setColor(Color.parseColor("#b2b2ba"));
                } else {
                    myGrad.setColor(Color.parseColor("#09091a"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.btnCommit:
                // Redeeming needs a bound car; without one, a dialog explains this and no request
                // is sent.
                if (!DataUtils.isEmpty(UserInfoConfig.getUSER_CAR())) {
                    // The code is trimmed, so input made only of spaces becomes empty and gets the
                    // "enter a valid code" dialog.
                    exchange(this, edtCode.getText().toString().trim());
                } else {
                    mMaterialDialog = new MaterialDialog(this).setTitle("提示").setMessage("您还没有绑定电动车,不能使用优惠券兑换功能").setPositiveButton("确定", new View.OnClickListener() {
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
     * 优惠券兑换
     *
     * @param code
     */
    private void exchange(final ExchangeActivity activity, final String code) {
        if (!TextUtils.isEmpty(code)) {


            new CouponAbstract() {
                @Override
                public void getData(boolean ret, String result) {
                    // A failed request passes no reply to parse.
                    if (!ret) {
                        toast("请检查网络链接");
                        return;
                    }
                    // Whether or not the redemption worked, the dialog shows the server's
                    // data.message text.
                    ExchangeEntity entity = new Gson().fromJson(result, ExchangeEntity.class);
                    mMaterialDialog = new MaterialDialog(ExchangeActivity.this).setTitle("提示").setMessage(entity.getData().getMessage()).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                        }
                    });
                    mMaterialDialog.show();
                }
            }.exchangeCoupon(activity, code);
        } else {
            // An empty code sends no request and only shows a prompt.
            mMaterialDialog = new MaterialDialog(this).setTitle("提示").setMessage("请输入正确兑换码!").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMaterialDialog.dismiss();
                }
            });
            mMaterialDialog.show();
        }
    }


}
