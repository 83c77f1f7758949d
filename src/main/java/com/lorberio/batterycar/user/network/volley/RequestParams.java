/*
 * Holds a POST request's text and file parameters in two insertion-ordered maps keyed by name;
 * putting an existing key again replaces its value.
 */
package com.lorberio.batterycar.user.network.volley;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POST请求的参数，含文件时以multipart/form-data提交
 */
public class RequestParams {

    final Map<String, String> stringParams = new LinkedHashMap<>();
    final Map<String, File> fileParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        stringParams.put(key, value);
    }

    public void put(String key, File file) {
        fileParams.put(key, file);
    }
}
