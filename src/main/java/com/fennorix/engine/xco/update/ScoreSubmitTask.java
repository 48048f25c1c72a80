/*
 * Posts one named score with the player's identity fields to the upload URL on a worker thread.
 * The ip location must already have been filled in by submitScore.
 */
package com.fennorix.engine.xco.update;

import com.fennorix.engine.core.Game;
import com.fennorix.engine.core.GameManager;
import com.fennorix.util.http.HttpUtil;
import com.fennorix.util.http.ResponseCallback;

import java.util.HashMap;

/**
 * 提交游戏分数任务类
 */
final class ScoreSubmitTask implements Runnable
{
    final NetworkService owner;
    final String scoreName;
    final String score;
    final ResponseCallback callback;

    ScoreSubmitTask(NetworkService owner, String name, String score, ResponseCallback callback)
    {
        this.owner = owner;
        this.scoreName = name;
        this.score = score;
        this.callback = callback;
    }

    public void run()
    {
        // Owner fields are read when this thread runs, not when submitScore was called, so a
        // rename made in between is what gets sent.
        Game game = GameManager.getGame();

        HashMap parameters = new HashMap(8);
        parameters.put("Game", owner.gameName);
        parameters.put("UUID", owner.playerData.getUuid());
        parameters.put("account", owner.playerData.getAccount());
        parameters.put("password", owner.playerData.getPassword());
        parameters.put("recordID", String.valueOf(game.getGameArchiveRecordID()));
        parameters.put("channel", owner.channel);
        parameters.put("platform", owner.platform);
        parameters.put("playerName", owner.playerData.getPlayerName());
        parameters.put("ipLocation", owner.ipLocation);
        parameters.put("scoreName", scoreName);
        parameters.put("score", score);

        // Always passes true as the last flag, whereas postParams lets its caller choose.
        HttpUtil.post(owner.uploadUrl, parameters, callback, true);
    }
}
