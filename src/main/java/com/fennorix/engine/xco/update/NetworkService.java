/*
 * Holds the game's network settings and player identity, and starts each request on a new worker
 * thread. init loads the player record and reads the upload, base, update and tag URLs plus an
 * event-tracking flag from a bundled asset. The task classes read these package-private fields
 * when they run. Scoreboard and protocol URLs are built in one reused buffer. checkUpdate runs the
 * update task, which writes currentFile, currentIndex and fileCount for the download listener to
 * report. init must run before the other calls, since they dereference the fields it sets.
 */
package com.fennorix.engine.xco.update;

import com.fennorix.engine.core.Game;
import com.fennorix.engine.core.GameManager;
import com.fennorix.engine.listener.UpdateListener;
import com.fennorix.engine.module.GameModule;
import com.fennorix.platform.entry.Application;
import com.fennorix.platform.io.FileUtil;
import com.fennorix.util.callback.ResultCallback;
import com.fennorix.util.http.DownloadCallback;
import com.fennorix.util.http.ResponseCallback;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 网络资源类
 */
public final class NetworkService extends GameModule
{
    // URL拼接缓冲
    private StringBuffer urlBuilder;
    // 渠道ID
    String channel;
    // 平台
    String platform;
    // 游戏名、IP归属地及各种Url地址
    String gameName, ipLocation, uploadUrl, tagUrl, updateUrl;
    private String baseUrl;
    // 玩家数据
    PlayerData playerData;
    // 统计标记
    private boolean enabled;

    /* 动态更新服务 START */
    String currentFile;
    int currentIndex;
    int fileCount;
    /**
     * Set by checkUpdate before the update thread starts, so the task and the progress relay see
     * the new listener.
     */
    UpdateListener listener;
    /**
     * One task instance is reused, and each checkUpdate starts another thread on it; overlapping
     * checks therefore write the same progress fields.
     */
    private Runnable updateCheckTask = new UpdateCheckTask(this);
    DownloadCallback progressListener = new DownloadListener(this);

    /* 动态更新服务 END */

    public NetworkService()
    {
    }

    @Override
    public void init(Game game)
    {
        urlBuilder = new StringBuffer();
        try {
            playerData = new PlayerData();
            playerData.load();
            Application application = game.getApplication();
            gameName = application.getAppName();
            channel = application.getChannel();
            platform = application.getPlatform();
            // The asset is read in a fixed order: four UTF strings (uploadUrl, baseUrl, updateUrl,
            // tagUrl) and then a boolean for the tracking flag. Any writer of the asset must match
            // that order.
            InputStream is = FileUtil.openAsset("network.bin");
            DataInputStream dis = new DataInputStream(is);
            uploadUrl = dis.readUTF();
            baseUrl = dis.readUTF();
            updateUrl = dis.readUTF();
            tagUrl = dis.readUTF();
            enabled = dis.readBoolean();
            dis.close();
            is.close();
        } catch (Exception e) {
            // A failure is only printed. Fields read before it keep their values, and the rest
            // stay null or false.
            e.printStackTrace();
        }
    }

    @Override
    public void handle(Object data)
    {
    }

    @Override
    public void dispose()
    {
        playerData.release();
        playerData = null;
        channel = null;
        tagUrl = null;
        platform = null;
        gameName = null;
        ipLocation = null;
        uploadUrl = null;
        baseUrl = null;
        updateUrl = null;
        urlBuilder.delete(0, urlBuilder.length());
        urlBuilder = null;
    }

    public void setUploadDownloadURL(String uploadUrl, String baseUrl)
    {
        // Replaces the values from init. uploadUrl is the post target for scores and parameters;
        // baseUrl prefixes the scoreboard and protocol URLs.
        this.uploadUrl = uploadUrl;
        this.baseUrl = baseUrl;
    }

    public void setUpdateURL(String updateUrl)
    {
        this.updateUrl = updateUrl;
    }

    public void trackEvent(String tag, String value)
    {
        // A "start" event is sent even when tracking is off. On the "pc" platform every other tag
        // is dropped, even when tracking is on.
        boolean start = tag.equals("start");
        if (enabled || start) {
            if (platform.equals("pc") && !start) {
                return;
            }

            // Tags other than "fee" and "start" are hex-encoded. For example, "ab" becomes
            // "tag_00610062", while those two tags keep their plain text.
            if (!tag.equals("fee") && !start) {
                tag = "tag_" + toHex(tag);
            } else {
                tag = "tag_" + tag;
            }
            Thread thread = new Thread(new TagEventTask(this, tag, value));
            thread.start();
        }
    }

    public void submitScore(String scoreName, String score, ResponseCallback caller)
    {
        // The IP location is resolved once, on first use, and kept for later calls. If the game
        // reports none, "unknown" is stored.
        if (ipLocation == null) {
            ipLocation = GameManager.getGame().getIpLocation();
            if (ipLocation == null) {
                ipLocation = "unknown";
            }
        }
        Thread thread = new Thread(new ScoreSubmitTask(this, scoreName, score, caller));
        thread.start();
    }

    public void postParams(HashMap parameters, ResponseCallback caller, boolean close)
    {
        if (ipLocation == null) {
            ipLocation = GameManager.getGame().getIpLocation();
            if (ipLocation == null) {
                ipLocation = "unknown";
            }
        }
        Thread thread = new Thread(new ParamsPostTask(this, parameters, caller, close));
        thread.start();
    }

    public void openScoreboard(String scoreName)
    {
        Game game = GameManager.getGame();
        Application application = game.getApplication();

        // The shared buffer is emptied before each use, so the URL holds only this call's query.
        urlBuilder.delete(0, urlBuilder.length());
        urlBuilder.append(baseUrl).append("?AppName=").append(application.getAppName());
        urlBuilder.append("&UUID=").append(playerData.getUuid());
        urlBuilder.append("&account=").append(playerData.getAccount());
        urlBuilder.append("&password=").append(playerData.getPassword());
        urlBuilder.append("&recordID=").append(game.getGameArchiveRecordID());
        urlBuilder.append("&scoreName=").append(scoreName);
        game.show(urlBuilder.toString());
    }

    public void requestProtocol(String protocol, ResultCallback caller)
    {
        Game game = GameManager.getGame();

        urlBuilder.delete(0, urlBuilder.length());
        urlBuilder.append(baseUrl).append("?UUID=").append(playerData.getUuid());
        urlBuilder.append("&account=").append(playerData.getAccount());
        urlBuilder.append("&password=").append(playerData.getPassword());
        urlBuilder.append("&recordID=").append(game.getGameArchiveRecordID());
        urlBuilder.append("&protocol=").append(protocol);
        // The URL is copied to a String before the thread starts, so later reuse of the buffer
        // cannot change this request.
        String url = urlBuilder.toString();

        Thread thread = new Thread(new ProtocolRequestTask(this, url, caller));
        thread.start();
    }

    public String getPlayerName()
    {
        return playerData.getPlayerName();
    }

    public void setPlayerName(String name)
    {
        playerData.setPlayerName(name);
    }

    public String getUuid()
    {
        return playerData.getUuid();
    }

    public void checkUpdate(UpdateListener listener)
    {
        this.listener = listener;
        Thread thread = new Thread(updateCheckTask);
        thread.start();
    }

    /**
     * Turns each byte of the UTF-16 big-endian encoding (no byte-order mark) into two uppercase
     * hex digits, high nibble first. Each character therefore yields four digits.
     */
    private String toHex(String string)
    {
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuffer buf = new StringBuffer("");
        try {
            byte[] buffer = string.getBytes("UnicodeBigUnmarked");
            for (int i = 0; i < buffer.length; i++) {
                buf.append(chars[(buffer[i] & 0xF0) >> 4]);
                buf.append(chars[(buffer[i] & 0x0F)]);
            }
        } catch (UnsupportedEncodingException e) {
            // getBytes throws before the loop runs, so the result is an empty string, and all
            // later non-start events are turned off.
            enabled = false;
            e.printStackTrace();
        }
        return buf.toString();
    }
}
