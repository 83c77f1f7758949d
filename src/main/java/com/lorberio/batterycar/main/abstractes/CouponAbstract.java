/*
 * Wraps seven coupon and cart requests for the logged-in member. Each is sent as a GET through
 * RequestManager, and each reports back through the single abstract getData(isSuccess, result)
 * that a subclass implements. Every method fills the static APIUtils.params map with a method
 * name, the stored token, the member id and its own fields, then turns the map into a URL with
 * getApi and fires the request. On a reply, CheckStatus.isToken decides whether the body may be
 * used: its success callback reruns the same method with the same arguments, and its error
 * callback shows a re-login toast. Because the map is static and shared by every wrapper, the put
 * calls and getApi must run together before any other request refills it.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子消费卷
 */
public abstract class CouponAbstract {
    /**
     * @param coupon   券的code
     */
    public void addCoupon(final Activity activity, final String coupon) {
        // getParams comes first so the keys below land in APIUtils.params before getApi reads them
        // into the URL; the coupon code is sent unchanged under the coupon key.
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.add_coupon");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("coupon", coupon);
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, activity, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.i("coupon", json);
                // When isToken returns false, this reply is dropped without any getData call. Any
                // answer then comes from the rerun started by the callback's success, which
                // resends addCoupon with the same activity and code.
                boolean isToken = CheckStatus.isToken(json, new LoginCallBack() {
                    @Override
                    public void success() {
                        addCoupon(activity, coupon);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (isToken) {
                    try {

                        // Only an rsp equal to succ passes the data field's string to
                        // getData(true, ...). Any other rsp becomes getData(false, 请求失败), and
                        // whatever the server put in data is discarded.
                        JSONObject object = new JSONObject(json);
                        String rsp = object.getString("rsp");
                        if ("succ".equals(rsp)) {
                            getData(true, object.getString("data"));
                        } else {
                            getData(false, "请求失败");
                        }
                    } catch (JSONException e) {

                        // A body without rsp, or a succ body without a data string, ends here and
                        // getData is never called, so the subclass gets no answer for this
                        // request.
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void requestError(VolleyError error) {
                // Network failures report Volley's message, or the network hint when that message
                // is null.
                getData(false, error.getMessage() != null ? error.getMessage() : "请检查网络链接");
            }
        });
    }

    /**
     * Requests one page of the member's usable coupons, ten per page, with pageOn sent as page_no
     * as given. Reply handling matches addCoupon, so the subclass receives the raw data string and
     * parses it itself.
     */
    public void getCouponList(final Activity activity, final int pageOn) {
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.get_coupon_list");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("page_no", pageOn);
        APIUtils.params.put("page_size", 10);
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, activity, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.i("coupon", json);
                boolean isToken = CheckStatus.isToken(json, new LoginCallBack() {
                    @Override
                    public void success() {
                        // Rerunning with the same pageOn keeps the retry on the page that was
                        // first asked for, for example page 3 stays page 3.
                        getCouponList(activity, pageOn);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (isToken) {
                    try {

                        JSONObject object = new JSONObject(json);
                        String rsp = object.getString("rsp");
                        if ("succ".equals(rsp)) {
                            getData(true, object.getString("data"));
                        } else {
                            getData(false, "请求失败");
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void requestError(VolleyError error) {
                getData(false, error.getMessage() != null ? error.getMessage() : "请检查网络链接");
            }
        });
    }


    /**
     * Same flow as getCouponList, but it asks for the history coupon list instead, also with a
     * fixed page size of ten.
     */
    public void getOverdueCouponList(final Activity activity, final int pageOn) {
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.get_history_coupon_list");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("page_no", pageOn);
        APIUtils.params.put("page_size", 10);
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, activity, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.i("coupon", json);
                boolean isToken = CheckStatus.isToken(json, new LoginCallBack() {
                    @Override
                    public void success() {
                        getOverdueCouponList(activity, pageOn);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (isToken) {
                    try {

                        JSONObject object = new JSONObject(json);
                        String rsp = object.getString("rsp");
                        if ("succ".equals(rsp)) {
                            getData(true, object.getString("data"));
                        } else {
                            getData(false, "请求失败");
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void requestError(VolleyError error) {
                getData(false, error.getMessage() != null ? error.getMessage() : "请检查网络链接");
            }
        });
    }

    /**
     * 清空购物车
     */
    public void removeShoppingCar(final Activity activity) {
        // The string true is sent as remove_all so the whole cart is emptied in one call, without
        // naming items.
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.remove_cart");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("remove_all", "true");
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, activity, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                boolean isToken = CheckStatus.isToken(json, new LoginCallBack() {
                    @Override
                    public void success() {
                        removeShoppingCar(activity);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (isToken) {
                    // Unlike the list calls, rsp is not checked here. Any reply that passes the
                    // token check reaches getData(true, json) as the whole body, so the subclass
                    // must read rsp itself to spot a server-side failure.
                    getData(true, json);
                }
            }

            @Override
            public void requestError(VolleyError error) {
                getData(false, error.getMessage() != null ? error.getMessage() : "请检查网络链接");
            }
        });
    }

    /**
     * 转赠顾客获得赠品码
     */
    public void getCouponCode(final Activity activity) {
        // Asks the server to generate a share code for the member; only the token and member id
        // are sent.
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.generate_share_coupon");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, activity, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                boolean isToken = CheckStatus.isToken(json, new LoginCallBack() {
                    @Override
                    public void success() {
                        getCouponCode(activity);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (isToken) {
                    // The full body again goes out as a success, and the generated code must be
                    // pulled out of it by the subclass.
                    getData(true, json);
                }
            }

            @Override
            public void requestError(VolleyError error) {
                getData(false, error.getMessage() != null ? error.getMessage() : "请检查网络链接");
            }
        });
    }

    /**
     * 兑换优惠券
     */
    public void exchangeCoupon(final Activity activity, final String couponCode) {
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.exchange_share_coupon");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        // The code entered for exchange is sent under the code key; a token retry sends the same
        // couponCode again.
        APIUtils.params.put("code", couponCode);
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, activity, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                boolean isToken = CheckStatus.isToken(json, new LoginCallBack() {
                    @Override
                    public void success() {
                        exchangeCoupon(activity, couponCode);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (isToken) {
                    getData(true, json);
                }
            }

            @Override
            public void requestError(VolleyError error) {
                getData(false, error.getMessage() != null ? error.getMessage() : "请检查网络链接");
            }
        });
    }

    /**
     * 获取可用的优惠券数目
     */
    public void getCouponCount(final Activity activity) {
        APIUtils.getParams();
        // Asks for the number of usable coupons; as with the other whole-body methods, the count
        // is left inside the JSON handed to getData.
        APIUtils.params.put("method", "b2c.member.get_coupon_count");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, activity, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                boolean isToken = CheckStatus.isToken(json, new LoginCallBack() {
                    @Override
                    public void success() {
                        getCouponCount(activity);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(activity, "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (isToken) {
                    getData(true, json);
                }
            }

            @Override
            public void requestError(VolleyError error) {
                getData(false, error.getMessage() != null ? error.getMessage() : "请检查网络链接");
            }
        });
    }

    /**
     * One callback serves all seven requests, and its arguments carry no request identifier. A
     * subclass that starts several requests at once cannot tell which one answered. The result is
     * a data string, a whole JSON body or an error text, depending on the method.
     */
    public abstract void getData(boolean isSuccess, String result);
}
