/*
 * Loads one page of the user's favourites of a given type and passes the raw response to getData.
 * There is no rsp check, so any response accepted by CheckStatus.isToken arrives with true, even
 * one whose rsp is not "succ". Reading rsp is left to the subclass. On a Volley error getData gets
 * false and a message.
 */
package com.lorberio.batterycar.main.abstractes;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.ToastUtil;
import com.lorberio.batterycar.main.tools.CheckStatus;
import com.lorberio.batterycar.user.callback.LoginCallBack;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

//获取收藏的列表数据
public abstract class ObtainCollectionAbs {
    public void obtainCollection(final Activity activity, final int pageNum, final String type) {
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.fav.get_my_fav");
        APIUtils.params.put("type", type);
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        // Only page_no is sent, with no page_size.
        APIUtils.params.put("page_no", pageNum);
        String url = APIUtils.getApi(APIUtils.params);
        RequestManager.get(url, activity, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                boolean isToken = CheckStatus.isToken(response, new LoginCallBack() {
                    @Override
                    public void success() {
                        obtainCollection(activity,pageNum,type);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                // When isToken is false, getData is not called; the login callback's success
                // re-runs the query with the same page and type.
                if (isToken){
                    getData(true,response);
                }
                // The response is logged in both cases, after any getData call.
                Log.i("fav", response);
            }

            @Override
            public void requestError(VolleyError error) {
                // The Volley message is passed on as is, or a network hint when it has none.
                getData(false, error.getMessage() != null ? error.getMessage() : "请检查网络链接");
            }
        });
    }

    /**
     * 获取收藏数据
     *
     * @param isSuccess
     * @param result
     */
    public abstract void getData(boolean isSuccess, String result);
}
