/*
 * Loads one page of the user's messages, filtered by has_read, and passes the raw response to
 * getData. Any response accepted by CheckStatus.isToken counts as success, with no rsp check. A
 * rejected response ends the handling, and the callback's success re-requests the same page and
 * read status.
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

public abstract class ObtainMessageAbs {
    public void obtainMessage(final Activity activity, final int pageNo, final String readStatus) {
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.get_member_msg");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("page_no", pageNo);
        // Page size is fixed at 10; only pageNo and readStatus change between calls.
        APIUtils.params.put("page_size", 10);
        // readStatus is sent exactly as given, with no empty check, unlike the state filter in
        // ObtainMyRescueAbs.
        APIUtils.params.put("has_read", readStatus);
        String url = APIUtils.getApi(APIUtils.params);
        RequestManager.get(url, activity, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                boolean isToken = CheckStatus.isToken(response, new LoginCallBack() {
                    @Override
                    public void success() {
                        obtainMessage(activity, pageNo, readStatus);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (!isToken) {
                    return;
                }
                getData(true, response);
            }

            @Override
            public void requestError(VolleyError error) {
                // Fixed text, so result holds JSON only when isSuccess is true.
                getData(false, "请检查网络链接");
            }
        });
    }

    public abstract void getData(boolean isSuccess, String result);
}
