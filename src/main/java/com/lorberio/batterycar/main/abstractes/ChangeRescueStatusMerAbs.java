/*
 * Lets a merchant change the status of a rescue record, sending the merchant code from the caller
 * along with the token and id from UserInfoConfig. The parameters go into the static
 * APIUtils.params map, getApi builds the URL, and RequestManager.get fetches it with this object
 * as the registration argument. Token-valid replies become an ok flag and a message for getData,
 * and network errors report a fixed text.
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
 * 商家修改救援状态
 */
public abstract class ChangeRescueStatusMerAbs {
    public abstract void getData(boolean status, String msg);

    /**
     * The status int is sent as its decimal string, for example 3 as "3"; merchantCode is placed
     * as member_code exactly as passed.
     */
    public void changeRescueStatus(final String rescueId, final String merchantCode, final int status) {
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.rescue.set_status");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("rescue_id", rescueId);
        APIUtils.params.put("member_code", merchantCode);
        APIUtils.params.put("status", status + "");
        String url = APIUtils.getApi(APIUtils.params);
        Log.i("status_r", url);
        RequestManager.get(url, this, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                // A false result from isToken ends processing without calling getData; the
                // callback's success reruns the change with all three arguments.
                if (CheckStatus.isToken(result, new LoginCallBack() {
                    @Override
                    public void success() {
                        changeRescueStatus(rescueId, merchantCode, status);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(BatteryCarApplication.getContext(), "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                })) {
                    // The defaults mean success gives getData(true, "") and a parse failure still
                    // reports false with any message read so far.
                    boolean ok = false;
                    String msg = "";
                    try {
                        JSONObject object = new JSONObject(result);
                        String res = object.getString("rsp");
                        if ("succ".equals(res)) {
                            JSONObject data = object.getJSONObject("data");
                            if ("true".equals(data.getString("status"))) {
                                ok = true;
                            } else {
                                msg = data.getString("message");
                            }
                        } else {
                            // A reply whose rsp is not "succ" takes its text from the top-level
                            // data key.
                            msg = object.getString("data");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.i("status_r", result);
                    // Sits outside the try, so getData runs exactly once for every token-valid
                    // reply, even one that throws a JSONException.
                    getData(ok, msg);
                }
            }

            @Override
            public void requestError(VolleyError error) {
                getData(false, "请检查网络链接...");

            }
        });
    }
}
