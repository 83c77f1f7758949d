/*
 * Adds a merchant to the user's favourites and reports the result through the abstract
 * getData(isSuccess, msg). addFav puts the method, the token and id from UserInfoConfig, and the
 * merchant id and code into the shared static APIUtils.params map, builds the URL and sends a GET
 * through RequestManager. The reply is parsed only when CheckStatus.isToken returns true, and
 * network failures also end in getData(false, ...).
 */
package com.lorberio.batterycar.main.abstractes;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.ToastUtil;
import com.lorberio.batterycar.main.tools.CheckStatus;
import com.lorberio.batterycar.user.callback.LoginCallBack;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽象的收藏商户
 * <p>
 *
 */

public abstract class AddFavAbs {

    public void addFav(final Activity activity, final String merchantId, final String merchantCode) {

        // Each call starts from APIUtils.getParams() before writing its keys, and the token and
        // member id are read at call time, so a repeated request picks up whatever UserInfoConfig
        // holds then.
        APIUtils.getParams();
        //接口方法
        APIUtils.params.put("method", "mobileapp.fav.add_fav");

        //用户的token令牌
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        //用户id
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        //商户id
        APIUtils.params.put("business_id", merchantId);
        //商户标识
        APIUtils.params.put("member_code", merchantCode);

        String api = APIUtils.getApi(APIUtils.params);
        Log.i("fav", api);

        RequestManager.get(api, activity, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i("fav", result);
                boolean isData = CheckStatus.isToken(result, new LoginCallBack() {
                    @Override
                    public void success() {
                        // Repeats the whole request with the same merchant arguments when the
                        // isToken callback reports success.
                        addFav(activity, merchantId, merchantCode);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);

                    }
                });
                //进行数据的处理
                if (isData) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        String type = jsonObject.getString("rsp");
                        if ("succ".equals(type)) {
                            jsonObject = jsonObject.getJSONObject("data");
                            String status = jsonObject.getString("status");
                            // The data.message text is forwarded in both branches; only the exact
                            // string "true" in data.status counts as success.
                            if ("true".equals(status)) {
                                getData(true, jsonObject.getString("message"));
                            } else {
                                getData(false, jsonObject.getString("message"));
                            }
                        } else {
                            getData(false, "请求失败");
                        }
                    } catch (JSONException e) {
                        // A missing key or malformed body is only logged, so getData is not called
                        // for that reply.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // Uses the Volley error message when one exists, otherwise a fixed text asking the
                // user to check the network.
                getData(false, e.getMessage() != null ? e.getMessage() : "请检查网络链接");
            }
        });
    }

    public abstract void getData(boolean isSuccess, String msg);
}
