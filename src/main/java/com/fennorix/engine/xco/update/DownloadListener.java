/*
 * Relays download progress and messages from the HTTP layer to the service's update listener. Each
 * progress call adds the file index, the file count and the path that the update task stores on
 * the service before each download.
 */
package com.fennorix.engine.xco.update;

import com.fennorix.util.http.DownloadCallback;

/**
 * 下载回调函数封装类
 */
final class DownloadListener implements DownloadCallback
{
    final NetworkService owner;

    DownloadListener(NetworkService service)
    {
        this.owner = service;
    }

    @Override
    public void onComplete()
    {
    }

    @Override
    public void onProgress(int percent, int speed)
    {
        // The index, count and file are read at callback time, so they describe whichever file the
        // update task is downloading now.
        if (owner.listener != null) {
            owner.listener.onProgress(percent, speed, owner.currentIndex,
                    owner.fileCount, owner.currentFile);
        }
    }

    @Override
    public void onMessage(String message)
    {
        if (owner.listener != null) {
            owner.listener.onMessage(message);
        }
    }
}
