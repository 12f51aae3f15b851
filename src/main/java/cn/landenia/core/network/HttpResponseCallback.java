/*
 * Receives an HttpConnection to read a response from, and may throw any Throwable.
 */
package cn.landenia.core.network;

/**
 * HTTP响应回调接口
 */
public interface HttpResponseCallback {
    void onResponse(HttpConnection conn) throws Throwable;
}
