/*
 * Wraps one shared AsyncHttpClient for the whole app. Each request path is appended to a static
 * base URL and logged with its query string. It is then handed to the client along with the
 * caller's response handler, and the returned RequestHandle lets the caller cancel the request.
 * GET and POST first install a persistent cookie store built from the context passed to
 * setContext. PUT, DELETE and HEAD reuse whichever store the client last received.
 */
package com.prinotro.qiandan.util;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

/**
 * http 封装类
 */
public final class AsyncHttpUtils {

  private static final String TAG = AsyncHttpUtils.class.getSimpleName();

  /**
   * Thirty seconds in milliseconds, applied once to the shared client by the static block.
   */
  private static final int DEFAULT_TIMEOUT = 30 * 1000;
  /**
   * Stays empty until setBaseUrl gets a non-empty value, so until then relative paths are sent
   * unchanged.
   */
  private static String sBaseUrl = "";

  private static AsyncHttpClient client = new AsyncHttpClient();

  private static PersistentCookieStore cookieStore;
  private static Context mContext;

  static {
    client.setTimeout(DEFAULT_TIMEOUT);
  }

  public static void setContext(Context context) {
    mContext = context;
  }

  private AsyncHttpUtils() {
  }

  public static AsyncHttpClient getClient() {
    return client;
  }

  private static String getAbsoluteUrl(String relativeUrl) {
    // Plain concatenation with no separator added: base "a/" with path "b" gives "a/b", while base
    // "a" gives "ab".
    return sBaseUrl + relativeUrl;
  }

  public static void setBaseUrl(String baseUrl) {
    // Null or empty input keeps the previous base URL, and the failure message logs that kept
    // value.
    if (baseUrl != null && !baseUrl.equals("")) {
      sBaseUrl = baseUrl;
      Log.w(TAG, "setBaseUrl " + sBaseUrl);
    } else {
      Log.w(TAG, "setBaseUrl failed : " + sBaseUrl);
    }
  }

  /**
   * show request to log
   * 
   * @param url
   *          : absoute url
   * @param params
   */
  public static void logRequest(String url, RequestParams params) {
    // The full URL with query string is built only for this log line; the request itself passes
    // params to the client separately.
    String requestUrl = AsyncHttpClient.getUrlWithQueryString(true, url, params);
    Log.d(TAG, TAG + " request " + requestUrl);
  }

  public static RequestHandle get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    String urlString = getAbsoluteUrl(url);
    logRequest(urlString, params);
    // 持久化cookie
    client.setCookieStore(new PersistentCookieStore(mContext));
    return client.get(urlString, params, responseHandler);

  }

  public static RequestHandle post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    String urlString = getAbsoluteUrl(url);
    logRequest(urlString, params);
    // 持久化cookie
    client.setCookieStore(new PersistentCookieStore(mContext));
    return client.post(urlString, params, responseHandler);
  }

  public static RequestHandle put(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    String urlString = getAbsoluteUrl(url);
    logRequest(urlString, params);
    // No cookie store is set here, so this request uses whatever store an earlier get or post
    // installed, if any.
    return client.put(urlString, params, responseHandler);
  }

  public static RequestHandle delete(String url, AsyncHttpResponseHandler responseHandler) {
    String urlString = getAbsoluteUrl(url);
    logRequest(urlString, null);
    return client.delete(urlString, responseHandler);
  }

  public static RequestHandle head(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    String urlString = getAbsoluteUrl(url);
    logRequest(urlString, params);
    return client.head(urlString, params, responseHandler);
  }
}
