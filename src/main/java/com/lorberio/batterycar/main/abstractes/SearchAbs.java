/*
 * Queries merchants by name near the stored position, one page of ten at a time, and hands the raw
 * reply text to the subclass. Parameters go into the static APIUtils.params map, including one
 * service flag chosen by status and the coordinates DataUtils.LNG and LAT. The request is sent
 * with RequestManager.get tagged with this object. Replies pass through CheckStatus.isToken, whose
 * success callback repeats the same search. When isToken returns true, the JSON string is given to
 * getData unparsed.
 */
package com.lorberio.batterycar.main.abstractes;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.common.BatteryCarApplication;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.ToastUtil;
import com.lorberio.batterycar.main.tools.CheckStatus;
import com.lorberio.batterycar.user.callback.LoginCallBack;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

/**
 * 查找商家
 */

public abstract class SearchAbs {
    public void search(final String merchantName, final int status, final int pageNum) {
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.business.search");
        //授权密匙
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        //用户ID
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        //商家名称
        APIUtils.params.put("name", merchantName);
        // The status argument picks at most one filter: 0 sets is_electricity, 1 sets is_repair
        // and 2 sets is_rescue, each to 1. Any other value, such as 3, sends none of them.
        if (status == 0) APIUtils.params.put("is_electricity", 1);
        if (status == 1) APIUtils.params.put("is_repair", 1);
        if (status == 2) APIUtils.params.put("is_rescue", 1);

        APIUtils.params.put("longitude", DataUtils.LNG);
        APIUtils.params.put("latitude", DataUtils.LAT);
        //请求页码
        APIUtils.params.put("page_no", pageNum);
        //页面大小
        APIUtils.params.put("page_size", 10);

        String url = APIUtils.getApi(APIUtils.params);
        RequestManager.get(url, this, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                Log.i("search_s", response);
                boolean isToken = CheckStatus.isToken(response, new LoginCallBack() {
                    @Override
                    public void success() {
                        search(merchantName, status, pageNum);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(BatteryCarApplication.getContext(), "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (isToken) {
                    // On success the second argument is the whole response body, not a message. On
                    // a network failure it is a hint text, so the status flag is the only way to
                    // tell the two apart.
                    getData(true, response);
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                getData(false, "请检查网络链接");
            }
        });

    }

    public abstract void getData(boolean status, String result);

}
