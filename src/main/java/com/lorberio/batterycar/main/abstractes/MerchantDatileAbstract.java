/*
 * Fetches one merchant's details and hands the outcome to the abstract getData as a flag and a
 * string. The request carries the user's token and id, plus the business_id and member_code passed
 * in. On success the string is the whole JSON response; when rsp is not "succ" it is the server's
 * res text, and on a Volley error it is a fixed network hint. A response rejected by
 * CheckStatus.isToken ends the handling, and the login callback's success re-issues the same
 * request.
 */
package com.lorberio.batterycar.main.abstractes;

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

//获取商家详情接口
public abstract class MerchantDatileAbstract {
    /**
     * The member_id argument is sent as business_id, while the request's own member_id comes from
     * UserInfoConfig.
     */
    public void getMerchantData(final String member_id, final String member_code) {
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.business.get_info");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("business_id",member_id);
        APIUtils.params.put("member_code",member_code);
        String url = APIUtils.getApi(APIUtils.params);
        // This instance is passed to RequestManager.get together with the URL.
        RequestManager.get(url, this, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                boolean isToken = CheckStatus.isToken(response, new LoginCallBack() {
                    @Override
                    public void success() {
                        getMerchantData(member_id,member_code);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(BatteryCarApplication.getContext(), "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (!isToken) {
                    return;
                }

                // A JSONException, including one from a missing rsp or res field, is only printed,
                // and getData is not called.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("rsp");
                    if ("succ".equals(status)) {
                        getData(true,response);
                    } else {
                        getData(false,jsonObject.getString("res"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                getData(false,"请检查网络链接");
            }
        });
    }

    /**
     * 商家接口
     * @param isSuccess 标识
     * @param result    数据
     */
    public abstract void getData(boolean isSuccess, String result);


}
