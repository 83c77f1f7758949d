/*
 * Uploads an image file for the current member and returns the server's image id and path to the
 * subclass. The method, token and member id go into the URL through the static APIUtils.params
 * map. The file goes in a separate RequestParams body under upload_item, sent with
 * RequestManager.post tagged with the activity. CheckStatus.isToken checks each reply, and its
 * success callback uploads the same file again. Only a true result lets the reply be parsed.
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
import com.lorberio.batterycar.user.network.volley.RequestParams;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:上传Icon到服务器
 */

public abstract class UpdateImageAbs {
    public void updateImage(final Activity activity, final File file) {
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.common.image_upload");
        //authorization token
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        //用户ID
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        String url = APIUtils.getApi(APIUtils.params);
        // The file travels in the POST body, not in the URL built just above.
        RequestParams params = new RequestParams();
        params.put("upload_item", file);
        RequestManager.post(url, activity, params, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                Log.i("update_image", response);
                boolean isToken = CheckStatus.isToken(response, new LoginCallBack() {
                    @Override
                    public void success() {
                        updateImage(activity, file);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (isToken) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String rsp = jsonObject.getString("rsp");
                        // On "succ", the data object must hold both image_id and img_path, which
                        // become getData's second and third arguments.
                        if ("succ".equals(rsp)) {
                            jsonObject = jsonObject.getJSONObject("data");
                            String image_id = jsonObject.getString("image_id");
                            String img_path = jsonObject.getString("img_path");
                            getData(true, image_id, img_path);
                        } else {
                            // On failure the second argument carries a message instead of an id
                            // and the third is empty. Callers must check status before treating
                            // either one as an image reference.
                            getData(false, "上传失败", "");
                        }
                    } catch (JSONException e) {
                        // A parse failure, such as a missing image_id or img_path, skips getData
                        // for this reply.
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                // A network failure reports false with a hint in the id slot and an empty path,
                // without going through CheckStatus.isToken.
                getData(false, "请检查网络连接", "");
            }
        });

    }

    public abstract void getData(boolean status, String image_id, String icon);
}
