/*
 * Lets a signed-in user change their password. A save tap validates the three fields, shows a
 * loading dialog and first fetches an encryption parameter for the user name. Only when that fetch
 * succeeds is the change request sent, with both the old and new passwords hashed using that
 * parameter. The dialog stays up across both network steps and is dismissed on whichever path ends
 * the flow. The screen closes only when the server reports success.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.main.abstractes.ObtainEncryptionParameterAbstract;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePassWordActivity extends BaseActivity {
    private EditText edtOldPass,edtNewPass,edtRePass;
    private Button btnSave;
    private Dialog progressDialog;
    /**
     * Holds the string from the last successful encryption-parameter fetch; it is empty until then
     * and is read by updatePass when hashing both passwords.
     */
    private String passwordParam = "";

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_update_password);
        initView();
    }

    private void initView(){
        edtOldPass = (EditText) findViewById(R.id.edtOldPass);
        edtNewPass = (EditText) findViewById(R.id.edtNewPass);
        edtRePass = (EditText) findViewById(R.id.edtRePass);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.back_but);
        back.setOnClickListener((View v)->{finish();});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSave:
                if(checkInfo()) {
                    obtainParam();
                }
                break;
        }
    }

    /**
     * Returns true only when all three fields are non-blank after trimming and the new and
     * confirmation values match. For example, new "abc123" with confirmation "abc124" shows the
     * mismatch toast and returns false. Only the first failing check is reported.
     */
    private boolean checkInfo(){
        boolean result = false;
        String oldPass = edtOldPass.getText().toString().trim();
        String newPass = edtNewPass.getText().toString().trim();
        String rePass = edtRePass.getText().toString().trim();
        if (TextUtils.isEmpty(oldPass) || TextUtils.isEmpty(newPass) || TextUtils.isEmpty(rePass)) {
            Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
            return result;
        }
        if (!newPass.equals(rePass)) {
            Toast.makeText(this, "请检查新密码和确认密码", Toast.LENGTH_SHORT).show();
            return result;
        }
        result = true;
        return result;
    }

    private void obtainParam() {
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在修改密码...");
        progressDialog.show();
        // Success stores the returned string and chains into updatePass, keeping the dialog up;
        // failure shows the message and dismisses the dialog opened above.
        new ObtainEncryptionParameterAbstract(){
            @Override
            public void getData(boolean isSuccess, String msg) {
                if(isSuccess){
                    passwordParam = msg;
                    updatePass();
                }else{
                    toast(msg);
                    progressDialog.dismiss();
                }
            }
        }.obtainEncryptionParameter(this, UserInfoConfig.getUSER_NAME());
    }

    private void updatePass() {
        APIUtils.getParams();
        APIUtils.params.put("method","b2c.member.change_password");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id",UserInfoConfig.getUSER_ID());
        // Old and new passwords are hashed with the same user name and passwordParam, which is why
        // updatePass is reached only through a successful obtainParam.
        APIUtils.params.put("password_old", APIUtils.extendsPassMd5(getStr(edtOldPass),UserInfoConfig.getUSER_NAME(),passwordParam));
        APIUtils.params.put("password_new",APIUtils.extendsPassMd5(getStr(edtNewPass),UserInfoConfig.getUSER_NAME(),passwordParam));
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, this, new RequestListener() {
            @Override
            public void requestSuccess(String s) {
                progressDialog.dismiss();
                Log.i("pass", s);
                isSuccessModify(s);

            }

            @Override
            public void requestError(VolleyError volleyError) {
                progressDialog.dismiss();
                toast("请检查网络链接");
            }
        });
    }

    /**
     * Acts only when rsp is "succ": data.message is toasted, and the screen finishes only if
     * data.status is the string "true". So {"rsp":"succ","data":{"message":"m","status":"false"}}
     * shows m and leaves the form open for another try. Any other rsp, or a body that fails to
     * parse, shows nothing.
     */
    private void isSuccessModify(String jsonData){
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if ("succ".equals(jsonObject.getString("rsp"))) {
                jsonObject = jsonObject.getJSONObject("data");
                toast(jsonObject.getString("message"));
                if ("true".equals(jsonObject.getString("status"))) {
                    finish();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same activity object that is passed to each RequestManager.get call as the key
        // for cancelling.
        RequestManager.cancelAll(this);
    }

}
