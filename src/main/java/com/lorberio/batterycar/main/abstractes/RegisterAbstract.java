/*
 * Sends a new member's sign-up details to the server and passes the subclass a success flag with a
 * message. All ten field arguments go into the static APIUtils.params map, with the mobile number
 * sent as uname, and no token or member id is added. The URL is sent with RequestManager.get
 * tagged with the activity. Each reply first goes to CheckStatus.isToken, with a callback whose
 * success repeats register with the same arguments. The JSON is only read when isToken returns
 * true.
 */
package com.lorberio.batterycar.main.abstractes;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.tools.ToastUtil;
import com.lorberio.batterycar.main.tools.CheckStatus;
import com.lorberio.batterycar.user.callback.LoginCallBack;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册请求
 */

public abstract class RegisterAbstract {
    public void register(final Activity activity, final String mobile, final String password,
                         final String nickname, final String name, final String area, final String address,
                         final String gender, final String identity_card, final String createtime, final String vcode) {
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.signup");
        APIUtils.params.put("uname", mobile);
        APIUtils.params.put("password", password);
        APIUtils.params.put("nickname", nickname);
        APIUtils.params.put("name", name);
        APIUtils.params.put("area", area);
        APIUtils.params.put("addr", address);
        APIUtils.params.put("gender", gender);
        APIUtils.params.put("identity_card", identity_card);
        APIUtils.params.put("createtime", createtime);
        APIUtils.params.put("vcode", vcode);
        // The URL is built from the map here, so every sign-up field must be put before this line.
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, activity, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                Log.i("register", response);
                boolean isToken = CheckStatus.isToken(response, new LoginCallBack() {
                    @Override
                    public void success() {
                        register(activity, mobile, password, nickname, name, area, address, gender, identity_card, createtime, vcode);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                try {
                    if (isToken) {
                        // These defaults stand unless the reply proves otherwise. If rsp is
                        // anything but "succ", getData receives false and this fixed text.
                        String message = "请求失败";
                        boolean status = false;
                        JSONObject jsonObject = new JSONObject(response);
                        String rsp = jsonObject.getString("rsp");
                        if ("succ".equals(rsp)) {
                            jsonObject = jsonObject.getJSONObject("data");
                            // When rsp is "succ", the server's message is used whatever status
                            // says. Status becomes true only for the exact string "true", so data
                            // {status:"false", message:m} yields getData(false, m).
                            message = jsonObject.getString("message");
                            if ("true".equals(jsonObject.getString("status"))) {
                                status = true;
                            }
                        }
                        getData(status, message);
                    }
                } catch (JSONException e) {
                    // A parse failure, such as a missing data, message or status field, skips
                    // getData for this reply.
                    e.printStackTrace();
                }

            }

            @Override
            public void requestError(VolleyError volleyError) {
                // A network failure reports false with a connectivity hint and does not go through
                // CheckStatus.isToken.
                getData(false, "请检查网络链接");
            }
        });

    }

    public abstract void getData(boolean status, String message );
}
