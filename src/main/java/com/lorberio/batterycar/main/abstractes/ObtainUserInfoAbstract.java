/*
 * Fetches the logged-in member's profile, stores the parsed result in the static
 * DataUtils.sUserInfoData, and then reports to the subclass through getData. Parameters are
 * collected in the static APIUtils.params map, turned into a URL by APIUtils.getApi, and sent with
 * RequestManager.get tagged with this object. Each reply first goes to CheckStatus.isToken along
 * with a callback. The callback's success runs the whole request again, and its error shows a
 * re-login toast. The body is only parsed when isToken returns true.
 */
package com.lorberio.batterycar.main.abstractes;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.common.BatteryCarApplication;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ToastUtil;
import com.lorberio.batterycar.entity.internet.UserInfoData;
import com.lorberio.batterycar.main.tools.CheckStatus;
import com.lorberio.batterycar.user.callback.LoginCallBack;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

/**
 * 获取个人信息
 */

public abstract class ObtainUserInfoAbstract {
    public void obtainUserInfo() {
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.get_member_info");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        // Every put must come before this call, because the URL is built from the map's contents
        // at this point.
        String url = APIUtils.getApi(APIUtils.params);
        RequestManager.get(url, this, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.i("userInfo", json);
                boolean isToken = CheckStatus.isToken(json, new LoginCallBack() {
                    @Override
                    public void success() {
                        obtainUserInfo();
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(BatteryCarApplication.getContext(), "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (isToken) {
                    boolean status = false;
                    // The shared field is overwritten with whatever getObject returns. A null
                    // result leaves status false and keeps the failure message, so the subclass
                    // learns of it through getData.
                    DataUtils.sUserInfoData = JsonUtils.getObject(json, UserInfoData.class);
                    String message = "获取用户数据失败";
                    if (DataUtils.sUserInfoData != null) {
                        status = true;
                        message = "成功获取用户数据";
                    }
                    getData(status, message);
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // A network failure reports false with a connectivity hint and leaves
                // sUserInfoData as it was.
                getData(false, "请检查网络链接");
            }
        });
    }

    public abstract void getData(boolean status, String message);
}
