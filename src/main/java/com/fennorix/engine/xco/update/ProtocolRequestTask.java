/*
 * Sends a GET to a URL built beforehand and passes the returned object to the callback. The
 * callback runs on the worker thread, not the caller's.
 */
package com.fennorix.engine.xco.update;

import com.fennorix.util.callback.ResultCallback;
import com.fennorix.util.http.HttpUtil;

/**
 * 请求协议任务类
 */
final class ProtocolRequestTask implements Runnable
{
    final NetworkService owner;
    final String url;
    final ResultCallback callback;

    ProtocolRequestTask(NetworkService owner, String url, ResultCallback callback)
    {
        this.owner = owner;
        this.url = url;
        this.callback = callback;
    }

    public void run()
    {
        Object value = HttpUtil.getObject(url);
        callback.onResult(value);
    }
}
