/*
 * Builds request URLs for the shop API from a shared, insertion-ordered parameter map, and
 * provides the password hashing used with it. getParams resets params before a request, callers
 * fill it, and getApi turns it into a URL.
 */
package com.lorberio.batterycar.common.api;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 商城接口的地址、参数与加密
 */
public class APIUtils {

    private static final String API = "http://www.shop.example/index.php/api?";

    /**
     * 本次请求的参数，按放入的顺序拼接
     */
    public static Map<String, Object> params = new LinkedHashMap<>();

    /**
     * 每个请求开始前清空参数
     */
    public static void getParams() {
        // Replaces the map instead of clearing it, so a map already handed to getApi keeps its
        // entries.
        params = new LinkedHashMap<>();
    }

    /**
     * 拼接请求地址: key=value 以 & 连接，value 经过编码
     */
    public static String getApi(Map<String, Object> params) {
        StringBuilder api = new StringBuilder(API);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // The first pair follows the base address's ? directly, and each later pair is
            // preceded by &; for example, {a=1, b=x y} appends a=1&b=x+y.
            if (api.length() > API.length()) {
                api.append('&');
            }
            // Keys are not encoded, and a null value becomes the text null through String.valueOf.
            api.append(entry.getKey()).append('=').append(encode(String.valueOf(entry.getValue())));
        }
        return api.toString();
    }

    /**
     * 对参数做URL编码(UTF-8)
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the raw value if the charset is unsupported.
            return value;
        }
    }

    /**
     * 密码加密: md5( md5(密码) + 用户名 + 注册时间 )
     */
    public static String extendsPassMd5(String password, String uname, String createtime) {
        // The inner hash is hex text, so the outer hash covers md5(password) + uname + createtime
        // as one string.
        return md5(md5(password) + uname + createtime);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // %032x pads with leading zeros, so a digest that starts with zero bytes still yields
            // 32 lowercase hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both checked exceptions become an unchecked error, so callers need no handling.
            throw new IllegalStateException(e);
        }
    }
}
