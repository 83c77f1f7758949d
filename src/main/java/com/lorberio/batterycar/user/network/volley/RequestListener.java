/*
 * Two callbacks for one Volley request: response text, or VolleyError.
 */
package com.lorberio.batterycar.user.network.volley;

import com.android.volley.VolleyError;

/**
 * Volley请求回调类
 */
public interface RequestListener {
    public void requestSuccess(String response);

    public void requestError(VolleyError error);
}
