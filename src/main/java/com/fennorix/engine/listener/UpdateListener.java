/*
 * Callbacks for an update check: per-file progress, messages, and a final completion.
 */
package com.fennorix.engine.listener;

/**
 * 更新监听接口
 */
public interface UpdateListener
{
    void onProgress(int percent, int speed, int index, int count, String file);

    void onMessage(String message);

    void onComplete();
}
