/*
 * Fetches the battery goods count for a merchant's shop and passes the outcome to the abstract
 * getData. The member id comes in as an argument rather than from UserInfoConfig, while the token
 * is still the stored one. The request is tagged with this object, and toasts use the application
 * context, so no Activity is needed.
 */
package com.lorberio.batterycar.main.abstractes;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.common.BatteryCarApplication;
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
 * 获取店面里的电池数量
 */
public abstract class GetBatteryNumAbs {
    public void GetBatteryNum(final String memberId, final String MerchantCode) {
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.business.get_business_car_goods_num");
        // The caller's memberId is sent as given, so it should match the member behind the stored
        // token.
        APIUtils.params.put("member_id", memberId);
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_code", MerchantCode);
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, this, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.d("BATTERY_MODEL",json);
                boolean isToken = CheckStatus.isToken(json, new LoginCallBack() {
                    @Override
                    public void success() {
                        // On a token refresh, the request reruns with the same memberId and
                        // MerchantCode.
                        GetBatteryNum(memberId, MerchantCode);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(BatteryCarApplication.getContext(), "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (isToken) {
                    try {
                        JSONObject object = new JSONObject(json);
                        String rsp = object.getString("rsp");
                        // A succ reply hands the whole body to getData(true, json), and the
                        // subclass must parse the count itself. Any other rsp passes the data
                        // field as the failure text. A body without rsp skips getData entirely.
                        if ("succ".equals(rsp))
                            getData(true, json);
                        else {
                            getData(false, object.getString("data"));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void requestError(VolleyError error) {
                // Network failure ignores Volley's message and sends the fixed hint.
                getData(false, "请检查网络链接");
            }
        });
    }

    public abstract void getData(boolean isSuccess, String result);
}
