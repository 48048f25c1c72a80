/*
 * Posts the player's identity fields, merged with the parameters the caller supplies, to the
 * upload URL on a worker thread. The identity values are read from the service when the task runs.
 */
package com.fennorix.engine.xco.update;

import com.fennorix.engine.core.Game;
import com.fennorix.engine.core.GameManager;
import com.fennorix.util.http.HttpUtil;
import com.fennorix.util.http.ResponseCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 提交POST参数任务类
 */
final class ParamsPostTask implements Runnable
{
    final NetworkService owner;
    final HashMap params;
    final ResponseCallback callback;
    final boolean async;

    ParamsPostTask(NetworkService service, HashMap params,
                   ResponseCallback callback, boolean async)
    {
        this.owner = service;
        this.params = params;
        this.callback = callback;
        this.async = async;
    }

    public void run()
    {
        Game game = GameManager.getGame();

        // The initial capacity covers the nine fixed entries plus the caller's entries.
        HashMap map = new HashMap(9+params.size());
        try {
            map.put("Game", owner.gameName);
            map.put("UUID", owner.playerData.getUuid());
            map.put("account", owner.playerData.getAccount());
            map.put("password", owner.playerData.getPassword());
            map.put("recordID", String.valueOf(game.getGameArchiveRecordID()));
            map.put("channel", owner.channel);
            map.put("platform", owner.platform);
            map.put("playerName", owner.playerData.getPlayerName());
            map.put("ipLocation", owner.ipLocation);
            // 额外的参数值
            Set set = params.entrySet();
            for (Iterator it=set.iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                map.put(entry.getKey(), (String)entry.getValue());
            }
        } catch (Exception e) {
            // A value that is not a String fails its cast here. The failure is printed, and the
            // map is still posted with the entries added before it.
            e.printStackTrace();
        }

        // The last flag is the close argument given to postParams, passed through unchanged.
        HttpUtil.post(owner.uploadUrl, map, callback, async);
        map.clear();
    }
}
