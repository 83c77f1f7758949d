/*
 * Lets a merchant edit their store's name, summary, address, phone and opening hours, and saves
 * them to the shop server. The edit boxes start filled from a MerchantInfoMapData passed as the
 * "data" extra. On save, the text of each box goes into the shared static APIUtils.params map,
 * which becomes a GET request. An expired login is handled by a re-login that runs the whole save
 * again. Only a reply with rsp "succ" and status "true" closes the screen with RESULT_SAVED; any
 * other reply shows a toast and keeps the edits open.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.MerchantInfoMapData;
import com.lorberio.batterycar.main.tools.CheckStatus;
import com.lorberio.batterycar.main.tools.MerchantDataUtils;
import com.lorberio.batterycar.user.callback.LoginCallBack;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑商户信息：名称、简介、地址、电话、营业时间。保存成功后返回结果码 2184。
 */
public class MerchantInfoEditActivity extends BaseActivity {

    /** 保存成功的结果码，商户详情页据此关闭并刷新 */
    public static final int RESULT_SAVED = 2184;

    private View backBtn;
    private EditText titleEdt;//商户名称
    private EditText summyEdt;//商户简介
    private EditText addressEdt;//商户地址
    private EditText mobileEdt;//联系电话
    private EditText startTimeEdt;//营业开始时间
    private EditText endTimeEdt;//营业结束时间
    private Button saveBtn;
    private Dialog progressDialog;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_merchant_info_edit);
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = findViewById(R.id.action_back_btn);
        backBtn.setOnClickListener(this);
        titleEdt = (EditText) findViewById(R.id.edit_title);
        summyEdt = (EditText) findViewById(R.id.edit_summy);
        addressEdt = (EditText) findViewById(R.id.edit_address);
        mobileEdt = (EditText) findViewById(R.id.edit_mobile);
        startTimeEdt = (EditText) findViewById(R.id.edit_start_time);
        endTimeEdt = (EditText) findViewById(R.id.edit_end_time);
        saveBtn = (Button) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);
    }

    /**
     * 用传入的商户信息填充编辑框（详情未加载完时为 null，编辑框留空）
     */
    private void initData() {
        // Both the extra and its inner data are checked, because either one can be null; then the
        // boxes stay empty.
        MerchantInfoMapData mapData = (MerchantInfoMapData) getIntent().getSerializableExtra("data");
        if (mapData != null && mapData.getData() != null) {
            MerchantInfoMapData.DataEntity data = mapData.getData();
            titleEdt.setText(data.getTitle());
            summyEdt.setText(data.getSummy());
            addressEdt.setText(data.getAddress());
            mobileEdt.setText(data.getMobile());
            startTimeEdt.setText(data.getService_start_time());
            endTimeEdt.setText(data.getService_end_time());
        }
    }

    /**
     * 保存商户信息
     */
    private void saveInfo() {
        // Only the name is required. The other fields are sent exactly as typed.
        if (DataUtils.isEmpty(getStr(titleEdt))) {
            toast("请输入商户名称");
            return;
        }
        // A new dialog is made on every call, including the retry after a re-login, so each
        // request dismisses only its own dialog.
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在提交数据...");
        progressDialog.show();
        // All parameters for this call go into the static APIUtils.params map, and getApi turns
        // that map into the request address.
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.business.edit_info");
        // The token and member id are read at call time, so a retry after re-login sends the new
        // values.
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        // The store code comes from a static field, so the merchant's code must already be set
        // when saving.
        APIUtils.params.put("member_code", MerchantDataUtils.MerchantCode);
        APIUtils.params.put("title", getStr(titleEdt));
        APIUtils.params.put("summy", getStr(summyEdt));
        APIUtils.params.put("address", getStr(addressEdt));
        APIUtils.params.put("mobile", getStr(mobileEdt));
        APIUtils.params.put("service_start_time", getStr(startTimeEdt));
        APIUtils.params.put("service_end_time", getStr(endTimeEdt));
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, this, new RequestListener() {

            @Override
            public void requestSuccess(String response) {
                // The dialog is dismissed before the token check, so it also closes when the reply
                // only triggers a re-login.
                progressDialog.dismiss();
                // 登录过期时自动重新登录，成功后再提交一次
                boolean isToken = CheckStatus.isToken(response, new LoginCallBack() {
                    @Override
                    public void success() {
                        saveInfo();
                    }

                    @Override
                    public void error() {
                        toast("数据异常，请重新登录");
                    }
                });
                // A false result means the reply was a login failure that CheckStatus is handling;
                // the callbacks above either retry the save or show an error.
                if (!isToken) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("succ".equals(jsonObject.getString("rsp"))) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        toast(data.getString("message"));
                        // A successful reply can still carry status other than "true"; the
                        // server's message is then shown and the screen stays open for
                        // corrections.
                        if ("true".equals(data.getString("status"))) {
                            setResult(RESULT_SAVED);
                            finish();
                        }
                    } else {
                        // On a failed call, the reason is read from "res", not from data.message.
                        toast(jsonObject.getString("res"));
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing key only gets logged; the dialog is already
                    // gone and the screen stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                progressDialog.dismiss();
                toast("请检查网络连接");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back_btn:
                finish();
                break;
            case R.id.save_btn:
                saveInfo();
                break;
        }
    }
}
