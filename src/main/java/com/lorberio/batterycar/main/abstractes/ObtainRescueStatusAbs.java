/*
 * Fetches the status log of one rescue by its id, sending the user's token and id, and passes the
 * raw response to getData. A response accepted by CheckStatus.isToken is reported as success, with
 * no rsp check. A rejected one ends the handling, and the login callback's success calls
 * ObtainRescueStatus again with the same activity and rescueId.
 */
package com.lorberio.batterycar.main.abstractes;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.ToastUtil;
import com.lorberio.batterycar.main.tools.CheckStatus;
import com.lorberio.batterycar.user.callback.LoginCallBack;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

/**
 * 获取過救援狀態日誌詳情
 */
public abstract class ObtainRescueStatusAbs {
    public void ObtainRescueStatus(final Activity activity, final String rescueId) {
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.rescue.get_rescue_log");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("rescue_id", rescueId);
        String url = APIUtils.getApi(APIUtils.params);
        RequestManager.get(url, activity, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                boolean isToken = CheckStatus.isToken(response, new LoginCallBack() {
                    @Override
                    public void success() {
                        ObtainRescueStatus(activity,rescueId);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (!isToken){
                    return;
                }
                // The body is passed unparsed, so reading rsp and the log entries falls to the
                // getData implementation.
                getData(true, response);
            }

            @Override
            public void requestError(VolleyError error) {
                // Fixed text, so result is JSON only when isSuccess is true.
                getData(false, "请检查网络链接");
            }
        });
    }

    /**
     * 获取返回数据
     * @param isSuccess
     * @param result
     */
    public abstract void getData(boolean isSuccess, String result);
}
