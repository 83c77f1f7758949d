/*
 * Saves an avatar image id on the server for the logged-in user, whose token and id are read from
 * UserInfoConfig, and reports the outcome through the abstract getData. The URL is built from the
 * static APIUtils.params map and fetched with RequestManager.get. Replies that pass the token
 * check are parsed into a status flag and the server's message, and a network error reports a
 * fixed text.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将头像的图片id通过接口保存到服务器
 */
public abstract class BindingUserImageAbs {
    public abstract void getData(boolean status, String msg);

    /**
     * @param imageId  图片id
     */
    public void bindingUserImage(final Activity activity, final String imageId) {
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.save_avatar");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("image_id", imageId);
        String url = APIUtils.getApi(APIUtils.params);
        RequestManager.get(url, activity, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                // Parsing runs only when isToken returns true. The callback's success repeats the
                // save with the same activity and image id, so the whole request is rebuilt from
                // the current UserInfoConfig values.
                if (CheckStatus.isToken(result, new LoginCallBack() {
                    @Override
                    public void success() {
                        bindingUserImage(activity, imageId);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                })) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String res = object.getString("rsp");
                        if ("succ".equals(res)) {
                            JSONObject data = object.getJSONObject("data");
                            // Only "true" gives a true flag, and the server's message is passed on
                            // unchanged in both branches.
                            if ("true".equals(data.getString("status")))
                                getData(true, data.getString("message"));
                            else getData(false, data.getString("message"));

                        } else getData(false, "请求失败");

                    } catch (JSONException e) {
                        // A reply that fails to parse is only printed, so getData is not called
                        // and the subclass receives no result for it.
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void requestError(VolleyError error) {
                getData(false, "请检查网络连接");
            }
        });
    }
}
