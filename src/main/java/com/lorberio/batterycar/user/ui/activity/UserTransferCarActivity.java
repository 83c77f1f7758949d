/*
 * Transfers the user's stored car to another owner, who is identified by ID number and phone. The
 * user first requests a verification code for the target phone, which records that number in
 * phoneNum. On confirm, isMeetCondition checks the fields and that the phone is unchanged, then
 * transferCar sends a GET request built from APIUtils.params. A successful transfer clears the
 * stored car code and closes the screen. progressDialog is shared by the code request and the
 * transfer request, and each callback dismisses it.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.main.abstractes.AddCarVerAbstract;
import com.lorberio.batterycar.main.tools.CountDownTimerUtils;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTransferCarActivity extends BaseActivity{

    private RelativeLayout backBtn;
    private TextView getVerBtn;
    private EditText idCode,userPhone,verCode;
    private Button transferBtn;
    private Dialog progressDialog;
    /**
     * Null until a code is requested, so the phone match in isMeetCondition fails before that.
     */
    private String phoneNum;


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.user_transfer_car_layout);
        initWidget();
        initData();
    }
    private void initWidget(){
        backBtn = (RelativeLayout) findViewById(R.id.back_but);
        backBtn.setOnClickListener(this);
        idCode = (EditText) findViewById(R.id.id_code);
        userPhone = (EditText) findViewById(R.id.user_phone);
        verCode = (EditText) findViewById(R.id.ver_code);
        getVerBtn = (TextView) findViewById(R.id.ver_btn);
        getVerBtn.setOnClickListener(this);
        transferBtn = (Button) findViewById(R.id.confirmation);
        transferBtn.setOnClickListener(this);
    }
    private void initData(){

    }
    private void getVer(){
        if(DataUtils.isEmpty(getStr(userPhone))){
            toast("请输入手机码");
        }
        else{
            progressDialog = ViewUtil.createLoadingDialog(UserTransferCarActivity.this, this, "正在获取验证码...");
            progressDialog.show();
            phoneNum = getStr(userPhone);
            // The callback closes the loading dialog and toasts msg whether or not the request
            // succeeded. Only success starts a countdown of 120000 ms with 1000 ms ticks on the
            // code button; the request is sent with the transfer type.
            new AddCarVerAbstract() {
                @Override
                public void getData(boolean isSuccess,String msg) {
                    toast(msg);
                    progressDialog.dismiss();
                    if (isSuccess) {
                        CountDownTimerUtils mc = new CountDownTimerUtils(120000, 1000, UserTransferCarActivity.this, getVerBtn);
                        mc.start();
                    }
                }
            }.getVer(UserTransferCarActivity.this,getStr(userPhone),"transfer");

        }

    }
    private boolean isMeetCondition(){
        // Stops at the first failing check with a toast. failed becomes false only when the ID,
        // phone and code are filled and the phone equals phoneNum, so true means the request can
        // be sent.
        boolean failed = true;
            if (DataUtils.isEmpty(getStr(idCode))) {
                toast("请输入转入的身份证号");
            }else if (DataUtils.isEmpty(getStr(userPhone))) {
                        toast("请输入要添加的车主手机");
            }else if (DataUtils.isEmpty(getStr(verCode))) {
                      toast("请输入验证码");
            }else if(!getStr(userPhone).equals(phoneNum)){
                      toast("获取验证码的手机号和提交的手机号不符");
            }
            else {
                      failed = false;
            }
        return !failed;
    }
    private void transferCar(){
        if(isMeetCondition()){
            progressDialog = ViewUtil.createLoadingDialog(this, this, "正在转让...");
            progressDialog.show();
            // getParams runs before the shared static params map is filled. code carries the
            // stored car's code from UserInfoConfig, while vcode carries the SMS code the user
            // typed.
            APIUtils.getParams();
            APIUtils.params.put("method", "mobileapp.car.transfer");
            APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
            APIUtils.params.put("member_id",UserInfoConfig.getUSER_ID());
            APIUtils.params.put("id_card",getStr(idCode));
            APIUtils.params.put("mobile",getStr(userPhone));
            APIUtils.params.put("code",UserInfoConfig.getUSER_CAR());
            APIUtils.params.put("vcode",getStr(verCode));
            String url=APIUtils.getApi(APIUtils.params);
            RequestManager.get(url ,this, new RequestListener() {
                @Override
                public void requestSuccess(String string) {
                    Log.i("transferCar",string);
                    // The dialog closes before parsing, so a JSONException, which is only printed,
                    // leaves no dialog open.
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        // Only when rsp is succ is data read as an object with message and status;
                        // otherwise data is read as the error text.
                        if ("succ".equals(jsonObject.getString("rsp"))) {
                            jsonObject = jsonObject.getJSONObject("data");
                            toast(jsonObject.getString("message"));
                            // status is compared as the string true. On a match the stored car
                            // code is cleared and the screen closes; otherwise only the message is
                            // shown.
                            if ("true".equals(jsonObject.getString("status"))){ //转让成功
                                UserInfoConfig.setUSER_CAR("");
                                finish();
                            }
                        }else {
                            toast(jsonObject.getString("data"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void requestError(VolleyError volleyError) {
                    // A failed request closes the dialog and asks the user to check the network.
                    progressDialog.dismiss();
                    toast("请检查网络连接");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the back, get-code and confirm buttons registered in initWidget.
        switch (v.getId()){
            case R.id.back_but:
                finish();
                break;
            case R.id.ver_btn:
                getVer();
                break;
            case R.id.confirmation:
                transferCar();
                break;
            default:
                break;
        }
    }
}
