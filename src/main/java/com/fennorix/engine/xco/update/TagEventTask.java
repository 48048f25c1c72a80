/*
 * Posts one tracking event to the tag URL with the game name, UUID, channel and platform. The tag
 * arrives already prefixed and encoded by trackEvent.
 */
package com.fennorix.engine.xco.update;

import com.fennorix.util.http.HttpUtil;
import com.fennorix.util.http.ResponseCallback;

import java.util.HashMap;

/**
 * 统计标记事件任务类
 */
final class TagEventTask implements Runnable
{
    final NetworkService owner;
    final String tag;
    final String value;
    final ResponseCallback callback;

    TagEventTask(NetworkService service, String tag, String value)
    {
        this.owner = service;
        this.tag = tag;
        this.value = value;
        // No callback is passed to the post, so nothing here sees the response.
        this.callback = null;
    }

    public void run()
    {
        HashMap parameters = new HashMap();
        parameters.put("Game", owner.gameName);
        parameters.put("UUID", owner.playerData.getUuid());
        parameters.put("channel", owner.channel);
        parameters.put("platform", owner.platform);
        parameters.put("tag", tag);
        parameters.put("value", value);

        HttpUtil.post(owner.tagUrl, parameters, callback, true);
    }
}
