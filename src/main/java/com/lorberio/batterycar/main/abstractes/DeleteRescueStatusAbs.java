/*
 * Deletes one road-rescue record for the member and reduces the server reply to a boolean and a
 * message for the abstract getData. It needs no Activity: it passes itself to RequestManager and
 * uses the application context for the re-login toast. After CheckStatus.isToken accepts the
 * reply, status and message start as false and empty, are set from the JSON, and getData runs
 * exactly once.
 */
package com.lorberio.batterycar.main.abstractes;

import android.text.TextUtils;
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
 * 道路救援数据请求；
 */
public abstract class DeleteRescueStatusAbs {
    /**
     * 客户删除救援信息
     *
     * @param memberCode 商户编号
     * @param rescueId   救援ID
     */
    public void deleteRescueStatus(final String memberCode, final String rescueId) {
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.rescue.del_rescue");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        // memberCode must not be null because trim is called on it. A blank or whitespace-only
        // value leaves member_code out of the request, while a non-blank value is sent untrimmed.
        if (!TextUtils.isEmpty(memberCode.trim()))
            APIUtils.params.put("member_code", memberCode);
        APIUtils.params.put("rescue_id", rescueId);
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, this, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                boolean isToken = CheckStatus.isToken(json, new LoginCallBack() {
                    @Override
                    public void success() {
                        // The retry after a token refresh reuses both ids, so the same record is
                        // targeted again.
                        deleteRescueStatus(memberCode, rescueId);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(BatteryCarApplication.getContext(), "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (isToken) {
                    // The defaults matter because getData runs even after a parse error. For
                    // example, a body with no rsp key ends as getData(false, "").
                    boolean status = false;
                    String message = "";
                    try {
                        JSONObject object = new JSONObject(json);
                        String rsp = object.getString("rsp");
                        if ("succ".equals(rsp)) {
                            object = object.getJSONObject("data");
                            String ststus = object.getString("status");
                            // A success carries an empty message. Only failures fill it: from
                            // data.message when rsp is succ but status is not true, or from the
                            // data field read as a string when rsp is anything else.
                            if ("true".equals(ststus)) {
                                status = true;
                            } else {
                                message = object.getString("message");
                                status = false;
                            }
                        } else {
                            message = object.getString("data");
                            status = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.i("status_r", json);
                    getData(status, message);
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // Network errors always yield this fixed hint and ignore Volley's message.
                getData(false, "请检查网络连接.");
            }
        });
    }

    public abstract void getData(boolean isSuccess, String result);
}
