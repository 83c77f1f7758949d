/*
 * Marks a message as viewed on the server for the current member and tells the subclass through
 * getData whether the server accepted it. Parameters go into the static APIUtils.params map, with
 * the message id sent under comment_id. The URL is sent with RequestManager.get tagged with the
 * activity. CheckStatus.isToken sees each reply first, and its success callback issues
 * readerMessage again with the same id. The reply is only read when isToken returns true.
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
 * 阅读消息
 */

public abstract class ReaderMessageAbs {
    public void readerMessage(final Activity activity, final String messageId) {
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.view_msg");
        //authorization token
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        //用户ID
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        //消息id
        APIUtils.params.put("comment_id", messageId);
        // All puts above must precede this call, since the URL is built from the map at this
        // moment.
        String url = APIUtils.getApi(APIUtils.params);
        RequestManager.get(url, activity, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                Log.i("message_b", response);
                boolean isToken = CheckStatus.isToken(response, new LoginCallBack() {
                    @Override
                    public void success() {
                        readerMessage(activity, messageId);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (isToken) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("rsp");
                        // Only the top-level rsp field is checked, and no data object is read. Any
                        // value other than "succ" reports failure with a fixed text.
                        if ("succ".equals(status)) {
                            getData(true, "成功");
                        } else {
                            getData(false, "修改失败");
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON, or that has no rsp field, lands here, so
                        // getData is skipped for that reply.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // The message passed here is Volley's own error text when it has one, else the
                // network hint the other requests pass.
                getData(false, error.getMessage() != null ? error.getMessage() : "请检查网络链接");

            }
        });
    }

    public abstract void getData(boolean status, String message);
}
