/*
 * Requests one page of comments for the given member_code and forwards the raw response to
 * getData; the request carries no token or member id. There is no rsp check, so any response
 * passing CheckStatus.isToken reaches getData with true. A rejected response ends the handling,
 * and its login callback's success repeats the call with the same arguments. Volley errors reach
 * getData as false.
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

/**
 * 获取商品评论数据的接口访问
 */
public abstract class ObtainCommentListAbs {
    public void obtainCommentData(final Activity activity, final String merchantCode, final int pageNo) {
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.comment.get_cat_comments");
        // The merchantCode argument is sent under member_code.
        APIUtils.params.put("member_code", merchantCode);
        APIUtils.params.put("page_no", pageNo);
        String url = APIUtils.getApi(APIUtils.params);
        // The full URL is logged before the request is sent.
        Log.i("comment_a", url);
        RequestManager.get(url, activity, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                boolean isToken = CheckStatus.isToken(response, new LoginCallBack() {
                    @Override
                    public void success() {
                        obtainCommentData(activity,merchantCode,pageNo);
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
