/*
 * Updates the current user's gender and nickname on the server, using the token and id from
 * UserInfoConfig. The Chinese sex label is mapped to a gender word, everything goes into the
 * static APIUtils.params map, and the URL is fetched with RequestManager.get. A token-valid reply
 * is parsed into a flag and message for getData; a network error reports a fixed message.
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
 * 接口，修改用户个人信息：性别和昵称
 */
public abstract class ChangeUserInfoAbs {
    public abstract void getData(boolean status, String msg);

    /**
     *
     * @param sex  性别
     * @param nickname 昵称
     */
    public void changeUserInfo(final String sex, final String nickname) {
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.edit_info");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        // Only the exact string "女" sends female; any other value, including null or "男", sends
        // male.
        if ("女".equals(sex)) {
            APIUtils.params.put("gender", "female");
        } else {
            APIUtils.params.put("gender", "male");
        }
        APIUtils.params.put("nickname", nickname);
        String url = APIUtils.getApi(APIUtils.params);
        Log.d("userInfo", url);
        RequestManager.get(url, this, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.d("userInfo", result);
                // The callback's success repeats the update with the same sex and nickname; when
                // isToken returns false the parsing block below is skipped.
                boolean isToken = CheckStatus.isToken(result, new LoginCallBack() {
                    @Override
                    public void success() {
                        changeUserInfo(sex, nickname);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(BatteryCarApplication.getContext(), "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                try {
                    if (isToken) {
                        JSONObject object = new JSONObject(result);
                        String msg = "";
                        boolean status = false;
                        String res = object.getString("rsp");
                        if ("succ".equals(res)) {
                            JSONObject data = object.getJSONObject("data");
                            // The message is read before the status, so a succ reply reports the
                            // server's message whether status is true or false.
                            msg = data.getString("message");
                            if ("true".equals(data.getString("status"))) {
                                status = true;
                            }
                        } else {
                            // A reply whose rsp is not "succ" takes its message from the top-level
                            // data key.
                            msg = object.getString("data");
                        }
                        // Reached only when parsing completes; a JSONException skips it, so the
                        // subclass gets no callback for a malformed reply.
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
