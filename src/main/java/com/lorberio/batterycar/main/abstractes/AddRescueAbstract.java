/*
 * Submits a rescue request with contact details, the chosen merchant and a distance, then reports
 * one yes/no outcome through the abstract isSuccess. addRescue fills the shared static
 * APIUtils.params map, including the current position from DataUtils.LNG and DataUtils.LAT, builds
 * the URL and sends a GET through RequestManager. Unlike the other request classes here, the
 * reply's data object is not read: success means only that rsp equals "succ".
 */
package com.lorberio.batterycar.main.abstractes;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.ToastUtil;
import com.lorberio.batterycar.main.tools.CheckStatus;
import com.lorberio.batterycar.user.callback.LoginCallBack;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起救援的动作
 * <p>
 *
 */

public abstract class AddRescueAbstract {

    public void addRescue(final Context context, final String mobile, final String address, final String name,
                          final String merchantId, final String merchantCode, final String distance) {

        // Position is taken from the static DataUtils.LNG and DataUtils.LAT at the moment of the
        // call, so they must be set before addRescue runs or the request carries whatever they
        // hold.
        APIUtils.getParams();
        //接口方法
        APIUtils.params.put("method", "mobileapp.rescue.add_rescue");
        //用户token
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        //用户id
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        //经度
        APIUtils.params.put("longitude", DataUtils.LNG);
        //纬度
        APIUtils.params.put("latitude", DataUtils.LAT);
        //手机号
        APIUtils.params.put("mobile", mobile);
        //地址
        APIUtils.params.put("address", address);
        //联系人
        APIUtils.params.put("name", name);
        //商户id
        APIUtils.params.put("business_id", merchantId);
        //商户标记
        APIUtils.params.put("member_code", merchantCode);
        //距离
        APIUtils.params.put("distance", DataUtils.getStringTwo(distance, 2));


        String api = APIUtils.getApi(APIUtils.params);
        Log.i("rescue", api);

        RequestManager.get(api, context, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i("rescue", result);
                //判断是否有问题
                boolean isData = CheckStatus.isToken(result, new LoginCallBack() {
                    //正常情况
                    @Override
                    public void success() {

                        // Repeats the request with all seven original arguments when the isToken
                        // callback reports success.
                        addRescue(context, mobile, address, name, merchantId, merchantCode, distance);
                    }

                    //不正常的情况
                    @Override
                    public void error() {
                        ToastUtil.TextToast(context, "数据异常，请重新登录", Toast.LENGTH_SHORT);

                    }
                });

                if (isData) {
                    JSONObject jsonObject = null;
                    // Starts false so that a JSONException, e.g. a body without rsp, still ends in
                    // isSuccess(false) rather than no callback.
                    boolean isSuccess = false;
                    try {
                        jsonObject = new JSONObject(result);
                        String s = jsonObject.getString("rsp");

                        if ("succ".equals(s)) {
                            isSuccess = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    isSuccess(isSuccess);

                }
            }

            @Override
            public void requestError(VolleyError e) {
                // A network failure is reported the same way as a reply whose rsp is not "succ".
                isSuccess(false);
            }
        });
    }

    /**
     * Receives true only when rsp is "succ", and false for any other rsp, a parse failure or a
     * network error.
     */
    public abstract void isSuccess(boolean isFav);
}
