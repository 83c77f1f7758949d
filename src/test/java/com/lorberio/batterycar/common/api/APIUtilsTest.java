/*
 * Plain JUnit checks of APIUtils building the request URL from its shared params map and hashing a
 * password from password, name and creation time.
 */
package com.lorberio.batterycar.common.api;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class APIUtilsTest {

    @Test
    public void urlJoinsFreshParamsInOrderWithEncodedValues() {
        APIUtils.params.put("stale", "x");
        // getParams is expected to clear the shared static map, so the stale entry put before it
        // is absent from the URL. The entries that follow keep insertion order and are
        // form-encoded: a space becomes + and & becomes %26.
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.signin");
        APIUtils.params.put("uname", "小明 & co");
        APIUtils.params.put("page_no", 2);
        assertEquals("http://www.shop.example/index.php/api?method=b2c.member.signin&uname=%E5%B0%8F%E6%98%8E+%26+co&page_no=2",
                APIUtils.getApi(APIUtils.params));
    }

    @Test
    public void passwordHashIsMd5OfMd5PasswordNameAndCreatetime() {
        // the hash the seed keeps for 13800000001, password 123456, created 1514736000
        assertEquals("b22654471097f5b1f9ce2d68ee11aa1b", APIUtils.extendsPassMd5("123456", "13800000001", "1514736000"));
    }
}
