// Stand-in for the com.android.http Volley helper: GET requests through Volley, answered on the main looper.
package com.android.http;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class RequestManager {
    private static RequestManager instance;
    private final RequestQueue queue;

    public interface RequestListener {
        void onRequest();

        void onSuccess(String response, Map<String, String> headers, String url, int actionId);

        void onError(String errorMsg, String url, int actionId);
    }

    private RequestManager() {
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        queue.start();
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void get(final String url, final RequestListener listener, final int actionId) {
        listener.onRequest();
        queue.add(new StringRequest(url, null, error -> listener.onError(error.toString(), url, actionId)) {
            private Map<String, String> headers;

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                headers = response.headers;
                String body;
                try {
                    body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    body = new String(response.data);
                }
                return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                listener.onSuccess(response, headers, url, actionId);
            }
        });
    }
}
