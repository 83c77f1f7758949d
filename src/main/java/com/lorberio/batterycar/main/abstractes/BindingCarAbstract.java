/*
 * Sends a car-binding request built from the caller's user id, token, car code and goods details,
 * and hands the parsed result to the subclass through getData. The parameters go into the static
 * APIUtils.params map, getApi turns that map into the URL, and RequestManager.get fetches it,
 * answering in requestSuccess or requestError. Results are kept in instance fields rather than
 * locals, so a later reply on the same object starts from the values the previous one left behind.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定车辆
 *
 */
public abstract class BindingCarAbstract {
    /**
     * The fields carry the last parsed values across calls: a reply whose rsp is not "succ" only
     * rewrites msg, so status, car_id and couponCount stay as an earlier reply set them.
     */
    boolean status;
    String msg = "";
    String car_id = "";
    /**
     * Starts as "0" so getData always gets a count string, even before any reply has supplied
     * coupon_count.
     */
    String couponCount = "0";

    public BindingCarAbstract() {
        this.status = false;
    }

    /**
     * Called once for every parsed or unparsable success reply, and once for a failed request.
     * After a JSONException, status, car_id and couponCount hold whatever had been set before the
     * failure.
     */
    public abstract void getData(boolean status, String msg, String car_id, String couponCount);

    public void bindingCar(final Activity activity, final String userId, final String userToken, final String carCode, final String goods_name, final String goods_id) {
        // getParams is called before any put so the static, shared map is prepared for this
        // request; filling it and calling getApi happen back to back for that reason.
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.car.binding");
        APIUtils.params.put("accesstoken", userToken);
        APIUtils.params.put("member_id", userId);
        APIUtils.params.put("code", carCode);
        APIUtils.params.put("goods_name", goods_name);
        APIUtils.params.put("goods_id", goods_id);
        String url = APIUtils.getApi(APIUtils.params);
        Log.i("binding_car", url);
        RequestManager.get(url, activity, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i("binding_car", result);
                // isToken receives the raw reply and a callback; when it returns false, processing
                // stops and getData is not called from this reply. The callback's success reruns
                // the whole binding with the same six arguments, and error shows a re-login toast.
                boolean isToken = CheckStatus.isToken(result, new LoginCallBack() {
                    @Override
                    public void success() {
                        bindingCar(activity, userId, userToken, carCode, goods_name, goods_id);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (!isToken) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    String res = object.getString("rsp");
                    if ("succ".equals(res)) {
                        JSONObject data = object.getJSONObject("data");
                        msg = data.getString("message");
                        // Only the exact string "true" sets status; "false", "1" or any other text
                        // gives false.
                        if ("true".equals(data.getString("status")))
                            status = true;
                        else status = false;
                        car_id = data.getString("car_id");
                        couponCount = data.getString("coupon_count");
                        Log.e("BIND", "msg===>" + msg + "  car_id==>" + car_id
                                + "  couponcount==>" + couponCount + "  status==>" + data.getString("status"));
                    } else {
                        msg = "请求失败";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs once per token-valid reply, even after a JSONException; if car_id is
                    // missing, for example, msg and status are already updated while car_id and
                    // couponCount keep their earlier values.
                    getData(status, msg, car_id, couponCount);
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // A network failure reports false but passes along the stored car_id and
                // couponCount from any earlier reply.
                getData(false, "请检查网络链接", car_id, couponCount);
            }
        });
    }

}
