/*
 * Asks b2c.member.get_encrypt_params for the given user name and passes the result to getData.
 * When rsp is "succ", the string handed over is data.createtime from the response, not the whole
 * body. Otherwise getData gets false with a fixed failure text, and a Volley error gives false
 * with a network hint. The response is logged first and then checked by CheckStatus.isToken. A
 * rejected response ends the handling, and the callback's success repeats the call with the same
 * user name.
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

    //获取加密参数的接口类
public abstract class ObtainEncryptionParameterAbstract {
    public void obtainEncryptionParameter(final Activity activity, final String userName) {
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.get_encrypt_params");
        APIUtils.params.put("uname", userName);
        String url = APIUtils.getApi(APIUtils.params);
        RequestManager.get(url, activity, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                //获取数据
                Log.i("login", response);
                boolean isToken = CheckStatus.isToken(response, new LoginCallBack() {
                    @Override
                    public void success() {
                        obtainEncryptionParameter(activity, userName);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (!isToken) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("succ".equals(jsonObject.getString("rsp"))) {
                        // jsonObject is reassigned to the nested data object so createtime is read
                        // from there. A missing data or createtime field throws JSONException,
                        // which is only printed and leads to no getData call.
                        jsonObject = jsonObject.getJSONObject("data");
                        getData(true, jsonObject.getString("createtime"));
                    } else {
                        getData(false, "加密参数获取失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                getData(false, "请检查网络链接");
            }
        });
    }

    /**
     * @param status
     */
    public abstract void getData(boolean status, String str);
}
