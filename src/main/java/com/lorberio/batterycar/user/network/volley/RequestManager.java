/*
 * Sends GET and POST requests through one shared Volley queue and hands the reply body, as a
 * string, to a RequestListener. Every request is tagged, uncached and given a 10 s timeout with no
 * retries, and cancelAll(tag) drops all requests that share a tag. POST bodies are form-encoded
 * unless the RequestParams holds files, in which case StringRequestImpl builds a multipart body
 * itself. An optional token is sent in a request header.
 */
package com.lorberio.batterycar.user.network.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorberio.batterycar.common.BatteryCarApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley网络请求，结果以字符串交给RequestListener；请求以tag标记，可按tag取消
 */
public class RequestManager {

    private static final int TIMEOUT_MS = 10000;

    private static RequestQueue sQueue;
    /**
     * The context the current queue was built with; getQueue compares it with the application
     * context to decide when to rebuild.
     */
    private static Context sQueueContext;

    /**
     * 请求队列随应用创建，应用重新创建时换新队列
     */
    private static synchronized RequestQueue getQueue() {
        Context context = BatteryCarApplication.getContext();
        if (sQueue == null || sQueueContext != context) {
            if (sQueue != null) {
                // The old queue is stopped before it is replaced, so its dispatcher threads end
                // and requests still pending in it do not run.
                sQueue.stop();
            }
            sQueueContext = context;
            sQueue = Volley.newRequestQueue(context);
        }
        return sQueue;
    }

    public static void get(String url, Object tag, RequestListener listener) {
        get(url, tag, null, listener);
    }

    /**
     * @param token GPS接口的token，放在请求头 token 中
     */
    public static void get(String url, Object tag, String token, RequestListener listener) {
        add(new StringRequestImpl(Request.Method.GET, url, token, null, listener), tag);
    }

    public static void post(String url, Object tag, RequestParams params, RequestListener listener) {
        post(url, tag, params, null, listener);
    }

    public static void post(String url, Object tag, RequestParams params, String token, RequestListener listener) {
        add(new StringRequestImpl(Request.Method.POST, url, token, params, listener), tag);
    }

    public static void cancelAll(Object tag) {
        getQueue().cancelAll(tag);
    }

    private static void add(Request<String> request, Object tag) {
        request.setTag(tag);
        // Caching is off, so every call goes to the server.
        request.setShouldCache(false);
        // Timeout of 10,000 ms, zero retries and a backoff multiplier of 1, so a slow request
        // fails once after 10 s instead of being resent.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        getQueue().add(request);
    }

    private static class StringRequestImpl extends StringRequest {

        private static final String BOUNDARY = "----BatteryCarBoundary7d4a6d158c9";

        private final String token;
        private final RequestParams params;

        StringRequestImpl(int method, String url, String token, RequestParams params, final RequestListener listener) {
            super(method, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Volley delivers both callbacks on the main thread, so the listener may
                    // update views directly.
                    listener.requestSuccess(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.requestError(error);
                }
            });
            this.token = token;
            this.params = params;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>();
            // Returning a fresh map replaces Volley's default headers; without a token, no extra
            // header is sent.
            if (token != null) {
                headers.put("token", token);
            }
            return headers;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // With null params, Volley sends no form body.
            return params == null ? null : params.stringParams;
        }

        @Override
        public String getBodyContentType() {
            // The boundary in this content type must match the one written into the body, which is
            // why both use BOUNDARY.
            if (isMultipart()) {
                return "multipart/form-data; boundary=" + BOUNDARY;
            }
            return super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            if (!isMultipart()) {
                return super.getBody();
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Text fields are written first, then files, then the closing boundary. Each part
                // is a boundary line, a Content-Disposition header, a blank line and the value,
                // all encoded in UTF-8.
                for (Map.Entry<String, String> entry : params.stringParams.entrySet()) {
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                            + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
                for (Map.Entry<String, File> entry : params.fileParams.entrySet()) {
                    File file = entry.getValue();
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    // Each file is copied fully into memory before sending, so the body grows with
                    // the total file size.
                    try (FileInputStream in = new FileInputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    write(out, "\r\n");
                }
                write(out, "--" + BOUNDARY + "--\r\n");
                return out.toByteArray();
            } catch (IOException e) {
                // getBody may only throw AuthFailureError, so a file-read failure is wrapped in
                // one and the request fails through the error listener.
                throw new AuthFailureError("无法读取上传的文件", e);
            }
        }

        private boolean isMultipart() {
            // Multipart is used only when at least one file is present; text-only params use
            // Volley's normal form encoding.
            return params != null && !params.fileParams.isEmpty();
        }

        private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
            byte[] bytes = text.getBytes("UTF-8");
            out.write(bytes, 0, bytes.length);
        }

        /**
         * 服务器未声明编码时按UTF-8解析
         */
        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String parsed;
            try {
                // parseCharset takes the charset from Content-Type and falls back to UTF-8 only
                // when none is given; an unsupported charset name falls through to the platform
                // default below.
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                parsed = new String(response.data);
            }
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
