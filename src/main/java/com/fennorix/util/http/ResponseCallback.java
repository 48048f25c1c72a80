/*
 * Receives the body from HttpUtil.post, or null when the request failed.
 */
package com.fennorix.util.http;

/**
 * HTTP响应回调接口
 */
public interface ResponseCallback
{
    void onResponse(String response);
}
