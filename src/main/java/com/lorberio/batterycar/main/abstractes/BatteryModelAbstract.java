/*
 * Fetches the list of battery models, stores the parsed result in the static
 * DataUtils.sBatteryModelData, then reports through the abstract getData(isSuccess, msg). The
 * request carries only the method parameter, is sent as a GET through RequestManager, and its
 * reply is parsed only when CheckStatus.isToken returns true.
 */
package com.lorberio.batterycar.main.abstractes;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.common.BatteryCarApplication;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ToastUtil;
import com.lorberio.batterycar.entity.internet.BatteryModelData;
import com.lorberio.batterycar.main.tools.CheckStatus;
import com.lorberio.batterycar.user.callback.LoginCallBack;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BatteryModelAbstract {

    public void getBatteryModel() {

        APIUtils.getParams();
        //接口方法
        APIUtils.params.put("method", "b2c.goods.get_car_goods");
        String api = APIUtils.getApi(APIUtils.params);
        Log.i("BATTERY_MODEL", api);

        // Passes this instance itself as the second argument, where the other request classes pass
        // an Activity or Context.
        RequestManager.get(api, this, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                //判断是否有问题
                boolean isData = CheckStatus.isToken(result, new LoginCallBack() {
                    //正常情况
                    @Override
                    public void success() {

                        // Repeats the fetch when the isToken callback reports success.
                        getBatteryModel();
                    }

                    //不正常的情况
                    @Override
                    public void error() {
                        ToastUtil.TextToast(BatteryCarApplication.getContext(), "数据异常", Toast.LENGTH_SHORT);

                    }
                });
                if (isData) {
                    //JSON解析
                    try {
                        JSONObject data = new JSONObject(result);
                        String rsp = data.getString("rsp");
                        if ("succ".equals(rsp)) {
                            //获取电池的型号
                            DataUtils.sBatteryModelData = JsonUtils.getObject(result, BatteryModelData.class);

                            getData(true, "成功");

                        } else {
                            getData(false, "电池获取失败");
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged and produces no getData call.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                getData(false, "请检查网络链接");
            }
        });
    }

    public abstract void getData(boolean isSuccess, String msg);
}
