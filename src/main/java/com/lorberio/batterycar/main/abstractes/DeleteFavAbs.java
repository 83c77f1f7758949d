/*
 * Removes a merchant from the member's favourites and reports the outcome through the abstract
 * getData. The reply first goes through CheckStatus.isToken, which retries deleteFav with the same
 * arguments on success or shows a re-login toast on error. Only when isToken returns true is the
 * body parsed, and the server's own message text is passed on for both outcomes.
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
 * 删除收藏
 */
public abstract class DeleteFavAbs {
    /**
     * 删除收藏的商户
     */
    public void deleteFav(final Activity activity, final String merchantCode) {
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.fav.del_fav");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        // The merchant code goes under the member_code key, next to the stored token and member
        // id.
        APIUtils.params.put("member_code", merchantCode);
        String url = APIUtils.getApi(APIUtils.params);
        RequestManager.get(url, activity, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                Log.i("fav", json);
                // A false result from isToken stops here, so no getData call comes from this
                // reply.
                boolean isToken = CheckStatus.isToken(json, new LoginCallBack() {
                    @Override
                    public void success() {
                        deleteFav(activity, merchantCode);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (isToken) {
                    try {
                        JSONObject object = new JSONObject(json);
                        String rsp = object.getString("rsp");
                        String message = "";
                        // A succ reply is judged by data.status. The string true gives
                        // getData(true, message), and anything else gives getData(false, message).
                        // A non-succ rsp gives the fixed 请求失败 instead.
                        if ("succ".equals(rsp)) {
                            object = object.getJSONObject("data");
                            String status = object.getString("status");
                            if ("true".equals(status)) {
                                message = object.getString("message");
                                getData(true, message);
                            } else {
                                message = object.getString("message");
                                getData(false, message);
                            }

                        } else {
                            getData(false, "请求失败");
                        }

                    } catch (JSONException e) {
                        // Missing keys, such as a data object without status or message, land here
                        // and no getData call is made.
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void requestError(VolleyError error) {
                // Falls back to the network hint when Volley gives no message.
                getData(false, error.getMessage() != null ? error.getMessage() : "请检查网络链接");
            }
        });

    }

    public abstract void getData(boolean isSuccess, String result);
}
