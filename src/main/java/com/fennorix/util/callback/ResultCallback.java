/*
 * Receives one result; in the service test, requestProtocol hands it a parsed JSONObject.
 */
package com.fennorix.util.callback;

/**
 * 结果回调接口
 */
public interface ResultCallback
{
    void onResult(Object value);
}
