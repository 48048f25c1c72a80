/*
 * Receives download progress, then either onComplete or, on an I/O error, onMessage.
 */
package com.fennorix.util.http;

/**
 * 下载回调接口
 */
public interface DownloadCallback
{
    void onComplete();

    void onProgress(int percent, int speed);

    void onMessage(String message);
}
