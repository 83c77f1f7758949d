/*
 * Sends a user's comment and rank to the server and reduces the reply to a success flag plus a
 * message for the subclass's getData. The request is assembled in the static APIUtils.params map
 * and sent with RequestManager.get tagged with the activity. The product and order fields are
 * added only for the "bespeak" type. Each reply first goes to CheckStatus.isToken, whose success
 * callback repeats publishComment with the same eight arguments. Only a true result lets the reply
 * be parsed.
 */
package com.lorberio.batterycar.main.abstractes;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.VolleyError;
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
 * 发表评论的请求
 */

public abstract class PublishCommentAbs {
    /**
     * Sends a comment on a merchant's target. The outcome arrives through getData as a success
     * flag and a message to show.
     */
    public void publishComment(final Activity activity, final String merchant_code, final String commentType,
                               final String rank, final String commentContent, final String commentId,
                               final int productId, final String orderId) {
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.comment.add_comments");
        //授权密匙
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        //用户ID
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        //店家编码
        APIUtils.params.put("member_code", merchant_code);
        //评论的类型
        APIUtils.params.put("object_type", commentType);
        APIUtils.params.put("rank", rank);
        //评论内容
        APIUtils.params.put("comment", commentContent);
        //评论对象ID
        APIUtils.params.put("target_id", commentId);
        // Only the "bespeak" comment type carries productId and orderId. For any other commentType
        // those two arguments are left out of the request entirely.
        if ("bespeak".equals(commentType)) {
            //商品ID
            APIUtils.params.put("product_id", productId);
            //订单ID
            APIUtils.params.put("order_id", orderId);
        }
        // The URL is fixed here from the map, so any parameter has to be put before this line to
        // be sent.
        String url = APIUtils.getApi(APIUtils.params);
        RequestManager.get(url, activity, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                boolean isToken = CheckStatus.isToken(response, new LoginCallBack() {
                    @Override
                    public void success() {
                        publishComment(activity, merchant_code, commentType, rank, commentContent, commentId, productId, orderId);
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
                        // Success needs rsp equal to "succ" and then a data object whose status
                        // string is exactly "true". For example, rsp "succ" with data
                        // {status:"false", message:m} gives getData(false, m). Any other rsp gives
                        // the fixed failure text instead of a server message.
                        if ("succ".equals(rsp)) {
                            jsonObject = jsonObject.getJSONObject("data");
                            String status = jsonObject.getString("status");
                            if ("true".equals(status)) {
                                getData(true, jsonObject.getString("message"));
                            } else {
                                getData(false, jsonObject.getString("message"));
                            }
                        } else {
                            getData(false, "请求失败...");
                        }
                    } catch (JSONException e) {
                        // If the reply is not JSON or lacks rsp, data, status or message, the
                        // handler ends here and getData is not called for that reply.
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void requestError(VolleyError volleyError) {
                // A network failure never reaches CheckStatus.isToken; it reports false with a
                // connectivity hint.
                getData(false, "请检查网络连接...");
            }
        });

    }

    public abstract void getData(boolean status, String message);

}
