/*
 * Runs a top-up screen: the user types an amount, picks Alipay, WeChat Pay or UnionPay, and the
 * next button asks the server (method b2c.member.dopayment) to create a payment record. A
 * successful reply is stored in mHttpPayOrderObject and handed to the chosen payment SDK. Alipay
 * reports back through mHandler and UnionPay through onActivityResult. On success both call
 * modifyOrderFormState, which reports the payment with b2c.payment.advance and closes the screen
 * with result code 2. Both requests fill the shared static APIUtils.params map after
 * APIUtils.getParams() and turn it into a URL with getApi.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.ali.AliUtils;
import com.lorberio.batterycar.ali.PayResult;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.DateTool;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.HttpPayOrderObject;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;
import com.lorberio.batterycar.wxpay.WxPaymentUtils;
import com.unionpay.UPPayAssistEx;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity {

    private RelativeLayout backBtn;
    private Button nextBtn;
    private EditText moneyEdt;
    private RadioButton tbAlipay;
    private RadioButton tbWechatpay;
    private LinearLayout llWechatpay, llAlipay;
    private LinearLayout llYinLianpay;
    private RadioButton tbYinLianpay;
    /**
     * Loading dialog shared by both server requests; each request creates a new one, and both of
     * its callbacks dismiss it.
     */
    private Dialog progressDialog;
    /**
     * Server reply to the dopayment request. modifyOrderFormState reads member and payment ids
     * from it, so a successful generationPayment has to set it first.
     */
    private HttpPayOrderObject mHttpPayOrderObject;
    private MaterialDialog mMaterialDialog;

    /**
     * Codes for the chosen payment channel held in PAY_METHOD; onClick sets them and
     * generationPayment maps them to the server's pay_app_id.
     */
    private static final int ALIPAY = 1;
    private static final int WECHATPAY = 2;
    private static final int YINLIANPAY = 3;
    /**
     * Starts as Alipay, so if no row is tapped the order is created for Alipay.
     */
    private int PAY_METHOD = ALIPAY;
    /**
     * Passed unchanged as the mode argument to UPPayAssistEx.startPay.
     */
    private static String UN_PAY_MODE="00";

    /**
     * Inflates the layout before initWidget, since its findViewById lookups need the views to
     * exist.
     */
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recharge);
        initWidget();
        initData();
    }

    /**
     * Registers the activity itself as click handler for back, next and the three payment rows.
     * The rows, not the radio buttons, receive the clicks, and onClick keeps the buttons in step.
     */
    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        nextBtn = (Button) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);

        moneyEdt = (EditText) findViewById(R.id.money);
        moneyEdt.addTextChangedListener(new EditMoneyListener());

        tbAlipay = (RadioButton) findViewById(R.id.tbAlipay);
        llAlipay = (LinearLayout) findViewById(R.id.llAlipay);
        tbWechatpay = (RadioButton) findViewById(R.id.tbWechatpay);
        llWechatpay = (LinearLayout) findViewById(R.id.llWechatpay);

        tbYinLianpay = (RadioButton) findViewById(R.id.tbYinLianpay);
        llYinLianpay = (LinearLayout) findViewById(R.id.llYinLianpay);

        llAlipay.setOnClickListener(this);
        llWechatpay.setOnClickListener(this);
        llYinLianpay.setOnClickListener(this);
    }

    private void initData() {
    }

    /**
     * 生成订单号
     */
    private void generationPayment() {
        // Only the exact text "0" is rejected here; any other text goes to the server after
        // DataUtils.getStringTwo(…, 2).
        if ("0".equals(getStr(moneyEdt))) {
            toast("充值金额不能为0...");
        } else {
            progressDialog = ViewUtil.createLoadingDialog(RechargeActivity.this,
                    RechargeActivity.this, "正在处理...");
            progressDialog.show();
            // getParams prepares the shared APIUtils.params map that the following puts fill in.
            APIUtils.getParams();
            APIUtils.params.put("method", "b2c.member.dopayment");
            //支付宝    malipay
            //微信    wxpay
            //银联    appupacp
            String method = "malipay";
            // The "malipay" default above is kept if PAY_METHOD holds none of the three codes.
            if (PAY_METHOD == ALIPAY) {
                method = "malipay";
            } else if (PAY_METHOD == WECHATPAY) {
                method = "wxpay";
            } else if (PAY_METHOD == YINLIANPAY) {
                method = "appupacp";
            }
            // The payment field is a JSON string built by hand, e.g. WeChat gives
            // {"pay_app_id":"wxpay","money":"…"} with money set to the getStringTwo result.
            APIUtils.params.put("payment", "{" + "\"pay_app_id\":" + "\"" + method + "\",\"money\":\""
                    + DataUtils.getStringTwo(getStr(moneyEdt), 2) + "\"" + "}");
            APIUtils.params.put("pay_object", "recharge");
            APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
            APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
            String api = APIUtils.getApi(APIUtils.params);
            // the request URL carries the access token, so only the method is logged
            Log.i("money_add", "b2c.member.dopayment");
            // Asynchronous GET; the callbacks run later, so the loading dialog stays up until one
            // of them dismisses it.
            RequestManager.get(api, this, new RequestListener() {

                @Override
                public void requestSuccess(String content) {
                    Log.e("money_add", "money_add===>" + content);
                    progressDialog.dismiss();
                    // The parsed reply is kept in the field so the later success path in
                    // modifyOrderFormState can read its ids.
                    mHttpPayOrderObject = JsonUtils.getObject(content,
                            HttpPayOrderObject.class);
                    // Any rsp other than "succ" ends the flow with a toast and no payment SDK
                    // call.
                    if ("succ".equals(mHttpPayOrderObject.getRsp())) {
                        if (PAY_METHOD == ALIPAY) {
                            // The Alipay result comes back as a message on mHandler with what 1.
                            // The amount sent is the same formatted value used when the order was
                            // created.
                            AliUtils.pay(
                                    RechargeActivity.this,
                                    mHandler,
                                    mHttpPayOrderObject.getData().getPayment_id(),
                                    DataUtils.getStringTwo(
                                            getStr(moneyEdt), 2));
                        } else if (PAY_METHOD == WECHATPAY) {
                            //微信支付
                            WxPaymentUtils mWxPayment = new WxPaymentUtils(RechargeActivity.this, mHttpPayOrderObject.getData().getPayment_id(), "0.01", "SampleStore", "wxpayjsapi");
                            mWxPayment.payment();
                        } else if (PAY_METHOD == YINLIANPAY) {
                            //调取银联支付插件
                            if (mHttpPayOrderObject.getRes().contains("tn=")) {
                                //成功
                                String url = mHttpPayOrderObject.getRes();
                                // UnionPay needs the tn value from the res string. For example,
                                // res "a=1&tn=98765&b=2" gives tnUrl "tn=98765&b=2" and str
                                // "tn=98765", and substring(3, 8) yields "98765". With no "&"
                                // after tn, the rest of the string is taken.
                                int index = url.indexOf("tn=");
                                String tnUrl = url.substring(index, url.length());
                                String str = tnUrl.split("&")[0];
                                String tn = tnUrl.substring(3, str.length());
                                // The plugin's outcome returns through onActivityResult as a
                                // pay_result extra.
                                UPPayAssistEx.startPay(RechargeActivity.this, null, null, tn, UN_PAY_MODE);
                            } else {
                                toast("参数错误,请稍后再试!1");
                            }

                        } else {
                            toast("参数错误,请稍后再试!2");
                        }
                    } else {
                        toast("网络错误,请稍后再试!3");
                    }
                }

                @Override
                public void requestError(VolleyError error) {
                    progressDialog.dismiss();
                    toast("请检查网络链接");
                }
            });
        }
    }

    /**
     * Reports a finished payment to the server. It is called from mHandler on Alipay status 9000
     * and from onActivityResult on UnionPay success, and depends on mHttpPayOrderObject from the
     * preceding dopayment reply.
     */
    private void modifyOrderFormState() {
        progressDialog = ViewUtil.createLoadingDialog(RechargeActivity.this,
                RechargeActivity.this, "正在努力加载...");
        progressDialog.show();
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.payment.advance");
        APIUtils.params.put("member_id", mHttpPayOrderObject.getData().getMember_id());
        APIUtils.params.put("payment_id", mHttpPayOrderObject.getData().getPayment_id());
        // trade_no is the value of DateTool.getTenTimeStamp() with the member id appended as text.
        APIUtils.params.put("trade_no", DateTool.getTenTimeStamp() + mHttpPayOrderObject.getData().getMember_id());
        String api = APIUtils.getApi(APIUtils.params);
        Log.i("money_add", api);
        RequestManager.get(api, this, new RequestListener() {

            @Override
            public void requestSuccess(String content) {
                Log.i("money_add", content);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String rsp = jsonObject.getString("rsp");
                    if ("succ".equals(rsp)) {
                        // Result code 2 tells the launching screen the top-up went through. A JSON
                        // parse error is only printed and leaves the screen open.
                        setResult(2);
                        finish();
                    } else {
                        toast(jsonObject.getString("res"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                progressDialog.dismiss();
                toast("请检查网络链接");

            }
        });
    }

    @SuppressWarnings("deprecation")
    private Handler mHandler = new Handler() {
        // what 1 carries the raw Alipay result string in msg.obj, and what 2 just shows msg.obj in
        // a toast; other codes are ignored.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        modifyOrderFormState();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表还在等待支付结果确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            toast("支付结果确认中");
                        } else {
                            // 其他值就判断为支付失败
                            toast("支付失败");
                        }
                    }
                }
                break;
                case 2: {
                    toast("检查结果为" + msg.obj);
                }
                break;
                default:
                    break;
            }
        }

    };

    /**
     * Row taps update both the checked radio and PAY_METHOD, which generationPayment reads when
     * next is pressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.llAlipay:
                changeRadioState(0);
                PAY_METHOD = ALIPAY;
                break;
            case R.id.llWechatpay:
                changeRadioState(1);
                PAY_METHOD = WECHATPAY;
                break;
            case R.id.llYinLianpay:
                changeRadioState(2);
                PAY_METHOD = YINLIANPAY;
                break;
            case R.id.next_btn:
                generationPayment();
                break;
        }
    }

    /**
     * Keeps exactly one radio checked: 0 selects Alipay, 1 WeChat, and any other value UnionPay.
     */
    private void changeRadioState(int i) {
        if (i == 0) {
            tbAlipay.setChecked(true);
            tbWechatpay.setChecked(false);
            tbYinLianpay.setChecked(false);
        } else if (i == 1) {
            tbAlipay.setChecked(false);
            tbWechatpay.setChecked(true);
            tbYinLianpay.setChecked(false);
        } else {
            tbAlipay.setChecked(false);
            tbWechatpay.setChecked(false);
            tbYinLianpay.setChecked(true);
        }
    }

    /**
     * Handles the UnionPay plugin's reply for any request code; a null intent is ignored. A
     * pay_result of "success" (any case) starts the server update before the dialog is shown,
     * "fail" and "cancel" get their own message, and any other value leaves the message blank.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String str = "";
            String msg = data.getExtras().getString("pay_result");
            if (msg.equalsIgnoreCase("success")) {
                modifyOrderFormState();
                str = "支付成功！";
            } else if (msg.equalsIgnoreCase("fail")) {
                str = "支付失败！";
            } else if (msg.equalsIgnoreCase("cancel")) {
                str = "用户取消了支付";
            }
            // A new dialog is built for each result; its only button dismisses it.
            mMaterialDialog = new MaterialDialog(this);
            mMaterialDialog.setTitle("提示").setMessage(str)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                        }
                    });
            mMaterialDialog.show();
        }
    }

    /**
     * Keeps the amount field in money form and enables the next button only while the field has
     * text.
     */
    private class EditMoneyListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Strips a leading zero from a two-character entry, e.g. "05" becomes "5" with the
            // cursor after it, while "0." is left alone so decimals can be typed.
            if (2 == getStr(moneyEdt).length()
                    && "0".equals(getStr(moneyEdt).substring(0, 1))
                    && !".".equals(getStr(moneyEdt).substring(1, 2))) {
                moneyEdt.setText(getStr(moneyEdt).substring(1, 2));
                moneyEdt.setSelection(1);
            } else {
                // Caps the decimals at two by dropping the last character, e.g. "1.234" becomes
                // "1.23". The setText call makes the watcher run again on the shortened text.
                if (getStr(moneyEdt) != null&&getStr(moneyEdt).indexOf(".")!=-1) {
                    String str = getStr(moneyEdt).substring(getStr(moneyEdt).indexOf(".") + 1);
                    if (str.length() > 2) {
                        moneyEdt.setText(getStr(moneyEdt).substring(0, getStr(moneyEdt).length() - 1));
                        moneyEdt.setSelection(getStr(moneyEdt).length());
                    }
                }
                // Shows a grey, disabled button when the field is empty and a red, enabled one
                // otherwise. The leading-zero branch above skips this update.
                if (DataUtils.isEmpty(s)) {
                    nextBtn.setEnabled(false);
                    nextBtn.setBackgroundColor(getResources().getColor(R.color.gray));
                    nextBtn.setTextColor(getResources().getColor(R.color.gray_text));
                } else {
                    nextBtn.setEnabled(true);
                    nextBtn.setBackgroundColor(getResources().getColor(R.color.price_red));
                    nextBtn.setTextColor(getResources().getColor(R.color.white));
                }
            }
        }
    }
}
