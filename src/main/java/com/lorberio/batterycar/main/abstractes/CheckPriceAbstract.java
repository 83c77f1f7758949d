/*
 * Asks the server to check the cost of the current user's order, sending the token and id from
 * UserInfoConfig plus fixed values for shipping, tax and points. The parameters fill the static
 * APIUtils.params map, which getApi turns into the URL that RequestManager.get fetches. A
 * token-valid reply is reduced to a flag and message for getData, and network errors report a
 * fixed text.
 */
package com.lorberio.batterycar.main.abstractes;

import android.app.Activity;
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
 * 核算订单费用
 */
public abstract class CheckPriceAbstract {
    public abstract void getData(boolean status, String msg);

    /**
     * The activity is used only to repeat the call from the token callback; the request itself is
     * registered with this object.
     */
    public void checkPrice(final Activity activity) {
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.order.check_cost");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        // Every call sends shipping_id "0", is_tax "false" and dis_point "0", so only the user
        // fields vary between requests.
        APIUtils.params.put("shipping_id", "0");
        APIUtils.params.put("is_tax", "false");
        APIUtils.params.put("dis_point", "0");
        String url = APIUtils.getApi(APIUtils.params);
        Log.d("userInfo", url);
        RequestManager.get(url, this, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.d("userInfo", result);
                boolean isToken = CheckStatus.isToken(result, new LoginCallBack() {
                    @Override
                    public void success() {
                        checkPrice(activity);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(BatteryCarApplication.getContext(), "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                try {
                    // Parsing is skipped entirely when isToken returns false, so no getData call
                    // follows from that reply.
                    if (isToken) {
                        JSONObject object = new JSONObject(result);
                        String msg = "";
                        boolean status = false;
                        String res = object.getString("rsp");
                        if ("succ".equals(res)) {
                            JSONObject data = object.getJSONObject("data");
                            // The message is read before status, so a succ reply passes the
                            // server's message whether the flag ends up true or false.
                            msg = data.getString("message");
                            if ("true".equals(data.getString("status"))) {
                                status = true;
                            }
                        } else {
                            // When rsp is not "succ", the message comes from the top-level data
                            // key.
                            msg = object.getString("data");
                        }
                        // Only reached when every read succeeds; a JSONException skips it, so a
                        // malformed reply produces no callback.
                        getData(status, msg);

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

}
