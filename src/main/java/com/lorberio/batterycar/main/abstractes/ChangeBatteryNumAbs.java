/*
 * Sets the stock count of one goods item for the current merchant. The user id and token come from
 * UserInfoConfig and the merchant code from MerchantDataUtils; all of them go into the static
 * APIUtils.params map, which becomes the request URL. The listener is registered with this object
 * instead of an Activity, and toasts use the application context. Token-valid replies are turned
 * into a flag and a message for getData.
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
import com.lorberio.batterycar.main.tools.MerchantDataUtils;
import com.lorberio.batterycar.user.callback.LoginCallBack;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改电池的数量
 */
public abstract class ChangeBatteryNumAbs {
    public abstract void getData(boolean status, String msg);

    /**
     * Both goodsId and num are sent exactly as given; no range or format check is made here.
     */
    public void changeBatteryNum(final String goodsId, final String num) {
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.business.set_goods_num");
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        // The merchant code is read from a static field while the request is built, so whatever
        // value it holds at call time is what gets sent.
        APIUtils.params.put("member_code", MerchantDataUtils.MerchantCode);
        APIUtils.params.put("goods_id", goodsId);
        APIUtils.params.put("num", num);
        String url = APIUtils.getApi(APIUtils.params);
        RequestManager.get(url, this, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i("BATTERY_MODEL", result);
                // When isToken returns false nothing further happens; the callback's success
                // reruns the update with the same goods id and count.
                if (CheckStatus.isToken(result, new LoginCallBack() {
                    @Override
                    public void success() {
                        changeBatteryNum(goodsId, num);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(BatteryCarApplication.getContext(), "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                })) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String res = object.getString("rsp");
                        if ("succ".equals(res)) {
                            JSONObject data = object.getJSONObject("data");

                            if ("true".equals(data.getString("status"))) {
                                getData(true, data.getString("message"));
                            } else {
                                getData(false, data.getString("message"));
                            }
                        } else getData(false, object.getString("res"));
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

            }

            @Override
            public void requestError(VolleyError error) {
                getData(false, "请检查网络链接");
            }
        });
    }
}
