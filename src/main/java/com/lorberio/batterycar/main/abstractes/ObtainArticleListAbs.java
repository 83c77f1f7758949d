/*
 * Fetches the article list for one type_id and reports the result through getData; the request
 * carries no token or member id. getData receives true and the whole response when rsp is "succ",
 * and false with a fixed failure text otherwise. A Volley error gives false with a network hint.
 * The URL is logged before sending. A response rejected by CheckStatus.isToken produces no getData
 * call, and the login callback's success repeats the request for the same activity and type_id.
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

public abstract class ObtainArticleListAbs {
    public void obtainArticleList(final Activity activity, final String type_id) {
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.article.get_list");
        APIUtils.params.put("type_id", type_id);
        String url = APIUtils.getApi(APIUtils.params);
        Log.i("type_id", url);
        RequestManager.get(url, activity, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                boolean isToken = CheckStatus.isToken(response, new LoginCallBack() {
                    @Override
                    public void success() {
                        obtainArticleList(activity,type_id);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (!isToken){
                    return;
                }

                // Malformed JSON or a missing rsp field is only printed, so the caller gets no
                // callback.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String rsp = jsonObject.getString("rsp");
                    if ("succ".equals(rsp)){
                        getData(true,response);
                    }else {
                        getData(false,"请求失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                getData(false,"请检查网络连接");
            }
        });
    }

    public abstract void getData(boolean isSuccess, String result);
}
