/*
 * Requests an SMS verification code for a phone number and a code type, and reports the outcome
 * through the abstract getData(status, message) that a subclass implements. getVer fills the
 * shared static APIUtils.params map, builds the URL with APIUtils.getApi and issues a GET through
 * RequestManager. The success handler first passes the body to CheckStatus.isToken and parses it
 * only when that returns true.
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

public abstract class AddCarVerAbstract {

    public void getVer(final Activity activity, final String phoneNum, final String type) {

        APIUtils.getParams();
        //接口方法
        APIUtils.params.put("method", "b2c.member.send_validate_sms");
        //用户手机
        APIUtils.params.put("mobile", phoneNum);
        //获取验证码类型
        APIUtils.params.put("type", type);

        String api = APIUtils.getApi(APIUtils.params);
        Log.i("ver", api);

        RequestManager.get(api, activity, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i("ver", result);
                //判断是否有问题
                boolean isData = CheckStatus.isToken(result, new LoginCallBack() {
                    //正常情况
                    @Override
                    public void success() {

                        // Repeats the whole request with the same phone number and type when the
                        // isToken callback reports success.
                        getVer(activity, phoneNum, type);
                    }

                    //不正常的情况
                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);

                    }
                });

                //进行数据的处理
                JSONObject jsonObject = null;
                try {
                    if (isData) {
                        jsonObject = new JSONObject(result);
                        String rsp = jsonObject.getString("rsp");
                        boolean status=false;
                        String message="";


                        // Only rsp "succ" reads the nested data object; status becomes true only
                        // for the exact string "true" in data.status, so "TRUE" or "1" counts as
                        // false.
                        if ("succ".equals(rsp)) {
                            jsonObject = jsonObject.getJSONObject("data");
                            message = jsonObject.getString("message");
                            String sStatus = jsonObject.getString("status");
                            if("true".equals(sStatus)){
                                status=true;
                            }else {
                                status=false;
                            }
                        }else {
                            message="请求发送失败";
                            status=false;
                        }

                        getData(status,message);
                    }

                } catch (JSONException e) {
                    // A JSONException, such as a missing message or status key, ends here after
                    // logging, so getData is not called for that reply.
                    e.printStackTrace();
                }

            }

            @Override
            public void requestError(VolleyError e) {

            }
        });

    }
    /**
     * Called once per parsed reply, with the server's message text, or a fixed failure text when
     * rsp is not "succ".
     */
    public abstract void getData(boolean status,String msg);
}
