/*
 * Fetches a page of the user's rescue records, optionally filtered by state, and forwards the raw
 * response to getData. The response is logged and then passed through CheckStatus.isToken. An
 * accepted response goes to getData with true, with no rsp check. A rejected one ends the
 * handling, and the callback's success repeats the request with the same status and page. Volley
 * errors give false with the error message or a network hint.
 */
package com.lorberio.batterycar.main.abstractes;

import android.app.Activity;
import android.text.TextUtils;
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

/**
 * Summary:获取救援信息列表
 */
public abstract class ObtainMyRescueAbs {
    public void obtainMyRescue(final Activity activity, final String status, final int pageNum) {
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.rescue.get_my_rescue");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("page_no", pageNum);
        // TextUtils.isEmpty is true for both null and "", so either value leaves state out of the
        // request and no filter is sent; for example, status "2" adds state=2.
        if(!TextUtils.isEmpty(status)){
            APIUtils.params.put("state", status);
        }
        String url = APIUtils.getApi(APIUtils.params);
        RequestManager.get(url, activity, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                Log.i("rescue_a", response);
                boolean isToken = CheckStatus.isToken(response, new LoginCallBack() {
                    @Override
                    public void success() {
                        obtainMyRescue(activity,status,pageNum);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (!isToken){
                    return;
                }
                getData(true,response);
            }

            @Override
            public void requestError(VolleyError error) {
                // The Volley message, or a network hint when it has none.
                getData(false, error.getMessage() != null ? error.getMessage() : "请检查网络链接");
            }
        });
    }

    public abstract void getData(boolean isSuccess, String result);
}
