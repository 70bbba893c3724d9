/*
 * Holds one process-wide cookie list; setCookies stores a copy of the given list, not the list
 * itself.
 */
package com.prinotro.qiandan.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 保存当前会话的 Cookies
 */
public class CookieUtil {

    private static List<Cookie> cookies = new ArrayList<Cookie>();

    private CookieUtil() {
    }

    public static void setCookies(List<Cookie> cookies) {
        CookieUtil.cookies = new ArrayList<Cookie>(cookies);
    }
}
