/*
 * Logs a user in with two chained requests started from the constructor. First it fetches
 * encryption parameters for the user name, then it signs in with a password hashed together with
 * the returned createtime. Every outcome that reaches the caller arrives through the abstract
 * getJson as a JSON string: either the raw sign-in reply, the raw first reply when it says fail,
 * or a built object with rsp fail and the network hint under res.
 */
package com.lorberio.batterycar.main.abstractes;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.common.BatteryCarApplication;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.tools.ToastUtil;
import com.lorberio.batterycar.main.tools.CheckStatus;
import com.lorberio.batterycar.user.callback.LoginCallBack;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口形式登录
 */
public abstract class LoginAbstract {
    /**
     * The context is used for both requests and must be set before getPass runs.
     */
    private Context mActivity;
    private String userName, passWord;

    /**
     * 先获取加密参数，再登录
     *
     * @param mActivity Context
     * @param userName
     *            用户名
     * @param passWord
     *            密码
     */
    public LoginAbstract(final Context mActivity, final String userName, final String passWord) {
        // The fields are assigned before getPass because the request reads mActivity. Creating the
        // object is what starts the login.
        this.mActivity = mActivity;
        this.userName = userName;
        this.passWord = passWord;
        getPass(userName, passWord);
    }

    /**
     * First step: the reply's data.createtime is the value toLogin needs to build the hashed
     * password.
     */
    private void getPass(final String userName, final String passWord) {
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.get_encrypt_params");
        APIUtils.params.put("uname", userName);
        String api = APIUtils.getApi(APIUtils.params);
        Log.i("login", api);
        RequestManager.get(api, mActivity, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.i("login", json);
                boolean isToken = CheckStatus.isToken(json, new LoginCallBack() {
                    @Override
                    public void success() {
                        getPass(userName, passWord);

                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(BatteryCarApplication.getContext(), "数据异常，请重新登录", Toast.LENGTH_SHORT);

                    }
                });
                if (isToken) {
                    String createTime = "";
                    try {
                        JSONObject object = new JSONObject(json);
                        String rsp = object.getString("rsp");
                        // A fail reply is handed to getJson as it stands, so the caller sees the
                        // server's own reason.
                        if ("fail".equals(rsp)) {
                            getJson(json);
                        }
                        JSONObject obj = object.getJSONObject("data");
                        // createtime must be present under data; without it the JSONException path
                        // is taken and toLogin never runs.
                        createTime = obj.getString("createtime");
                        toLogin(userName, passWord, createTime);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void requestError(VolleyError error) {
                // 网络失败按失败回复交给调用者
                getJson("{\"rsp\":\"fail\",\"res\":\"请检查网络链接\"}");
            }
        });

    }

    private void toLogin(final String userName, final String passWord, String createTime) {
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.signin");
        APIUtils.params.put("uname", userName);
        // The password is not sent as typed: extendsPassMd5 combines it with the user name and the
        // createtime from the first step.
        APIUtils.params.put("password", APIUtils.extendsPassMd5(passWord, userName, createTime));
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, mActivity, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                // The sign-in reply goes to getJson with no token check or parsing, so the caller
                // decides success from its rsp.
                getJson(json);
            }

            @Override
            public void requestError(VolleyError error) {
                // Uses the same failure shape as getPass, so the caller can treat both network
                // failures and server failures by rsp.
                getJson("{\"rsp\":\"fail\",\"res\":\"请检查网络链接\"}");
            }
        });

    }

    public abstract void getJson(String json);
}
