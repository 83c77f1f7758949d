/*
 * Asks the server to send a sign-up SMS code to a mobile number and reports a single message
 * string to the abstract getData. No token or member id is sent, yet the reply still passes
 * through CheckStatus.isToken, whose success callback resends to the same number. With only a
 * string to go on, the subclass has to tell success from failure by its text.
 */
package com.lorberio.batterycar.main.abstractes;

import android.content.Context;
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
 * 获取短信验证码的Absteact方法
 */
public abstract class IdentifyingCodeAbstract {

    public void getIdentifyingCode(final Context context, final String mobile) {
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.send_signup_sms");
        // The mobile number is the only field besides the method name.
        APIUtils.params.put("mobile", mobile);
        String api = APIUtils.getApi(APIUtils.params);
        Log.i("aaaaa", api);
        RequestManager.get(api, context, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.i("aaaaa", json);
                boolean isToken = CheckStatus.isToken(json, new LoginCallBack() {
                    @Override
                    public void success() {
                        getIdentifyingCode(context, mobile);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(context, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (isToken) {
                    try {
                        JSONObject object = new JSONObject(json);
                        JSONObject dataObj = object.getJSONObject("data");
                        // rsp is not read. Success depends only on data.status equal to the string
                        // true, which yields the fixed text 成功; otherwise data.message is passed
                        // on.
                        boolean status = "true".equals(dataObj.getString("status"));
                        if (status) {
                            getData("成功");
                        } else {
                            getData(dataObj.getString("message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike most of the other wrappers, a parse failure here still reports
                        // back, with 请求失败, for example when the reply has no data object.
                        getData("请求失败");
                    }

                }

            }

            @Override
            public void requestError(VolleyError error) {
                getData("请检查网络链接");
            }
        });

    }

    public abstract void getData(String msg);
}
