/*
 * Tests NetworkService end to end. Each test builds a Game and adds the service as a module. The
 * service talks to two local HTTP servers started once for the class: a game server on port 8765
 * and an update server on 8766. Replies reach the test through REPLIES, and forms received by the
 * server through GameServer.FORMS. Both queues are static, so they are cleared before each test.
 * user.dir points at a temporary game folder, so files the service writes stay there.
 */
package com.fennorix.engine.xco.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennorix.engine.core.Game;
import com.fennorix.engine.listener.UpdateListener;
import com.fennorix.platform.entry.Application;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import server.GameServer;

/**
 * NetworkService 各项功能的测试：游戏按正常方式加入模块，请求发往替身游戏服务器
 */
public class NetworkServiceTest
{
    @ClassRule
    public static final TemporaryFolder TEMP = new TemporaryFolder();
    /**
     * Callbacks from the service add replies here, and tests take them out through next, with a
     * timeout.
     */
    private static final BlockingQueue REPLIES = new LinkedBlockingQueue();
    private static File home, updates;
    private static HttpServer server, updateServer;
    /**
     * Holds the last URL passed to Game.show, captured by the overriding Game in start instead of
     * opening a window.
     */
    private static String shown;

    @BeforeClass
    public static void startServers() throws Exception
    {
        home = TEMP.newFolder("game");
        updates = TEMP.newFolder("updates");
        // This must happen before any service is created, because FileUtil reads user.dir on every
        // call.
        System.setProperty("user.dir", home.getPath());
        // The main server serves an empty folder. The update server serves the updates folder,
        // which the update test fills.
        server = GameServer.start(8765, TEMP.newFolder("empty"));
        updateServer = GameServer.start(8766, updates);
    }

    @AfterClass
    public static void stopServers()
    {
        server.stop(0);
        updateServer.stop(0);
    }

    @Before
    public void clear()
    {
        // The static queues outlive each test, so without clearing, the next test would read stale
        // replies.
        REPLIES.clear();
        GameServer.FORMS.clear();
    }

    private static NetworkService start(String platform, long slot)
    {
        // The subclass records the URL instead of opening a Swing window, which keeps the tests
        // headless.
        Game game = new Game(new Application("Test", "ch", platform))
        {
            public void show(String url)
            {
                shown = url;
            }
        };
        // The slot is set before addModule because init runs there, and the UUID test expects the
        // slot inside the id.
        game.setGameArchiveRecordID(slot);
        NetworkService network = new NetworkService();
        game.addModule(network);
        return network;
    }

    /**
     * Waits up to 10 seconds and returns null on timeout, so a missing reply fails an assertion
     * instead of hanging the run.
     */
    private static Object next(BlockingQueue queue) throws InterruptedException
    {
        return queue.poll(10, TimeUnit.SECONDS);
    }

    private static JSONObject reply() throws InterruptedException
    {
        // The server echoes the posted form as a JSON object string, so fields can be checked by
        // name.
        return new JSONObject((String) next(REPLIES));
    }

    @Test
    public void startUpMakesThePlayerFromHostAndSaveSlot() throws Exception
    {
        // The expected id is host name, underscore, slot, e.g. "myhost_3" for slot 3.
        assertEquals(InetAddress.getLocalHost().getHostName() + "_3", start("pc", 3).getUuid());
    }

    @Test
    public void playerNameIsSavedAndReadBack()
    {
        start("pc", 1).setPlayerName("Alice");
        // A second service on the same slot must read back the name that the first one set.
        assertEquals("Alice", start("pc", 1).getPlayerName());
    }

    @Test
    public void trackEventSendsStartAlwaysAndOtherTagsOffPc() throws Exception
    {
        NetworkService pc = start("pc", 0);
        // On pc this tag must not reach the server: the first form taken is the start tag, which
        // is sent afterwards.
        pc.trackEvent("level", "1");
        pc.trackEvent("start", "");
        Map form = (Map) next(GameServer.FORMS);
        assertEquals("/tag", form.get("path"));
        assertEquals("tag_start", form.get("tag"));

        // Off pc the same tag is sent, together with a platform field, and the tag arrives in
        // encoded form.
        start("android", 0).trackEvent("level", "1");
        form = (Map) next(GameServer.FORMS);
        assertEquals("android", form.get("platform"));
        assertEquals("tag_006C006500760065006C", form.get("tag"));
    }

    @Test
    public void submitScoreSendsScoreWithPlayer() throws Exception
    {
        Locale locale = Locale.getDefault();
        // A locale with no country makes getIpLocation return null, and the service is expected to
        // send "unknown" in its place. The finally block restores the locale so other tests see
        // the original.
        Locale.setDefault(new Locale("en"));
        try {
            NetworkService network = start("pc", 0);
            network.setPlayerName("Bob");
            network.submitScore("best", "120", REPLIES::add);
            JSONObject reply = reply();
            assertEquals("120", reply.get("score"));
            assertEquals("best", reply.get("scoreName"));
            assertEquals("Bob", reply.get("playerName"));
            assertEquals(network.getUuid(), reply.get("UUID"));
            assertEquals("unknown", reply.get("ipLocation"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void postParamsSendsExtraFieldsBesideThePlayers() throws Exception
    {
        NetworkService network = start("pc", 0);
        HashMap params = new HashMap();
        params.put("level", "3");
        network.postParams(params, REPLIES::add, true);
        JSONObject reply = reply();
        // The extra field arrives next to the service's own fields: Game, holding the application
        // name, and UUID.
        assertEquals("3", reply.get("level"));
        assertEquals("Test", reply.get("Game"));
        assertEquals(network.getUuid(), reply.get("UUID"));
    }

    @Test
    public void requestProtocolHandsOnTheJsonObject() throws Exception
    {
        NetworkService network = start("pc", 0);
        network.requestProtocol("login", REPLIES::add);
        // The callback value is already a parsed JSONObject, not the body string.
        JSONObject reply = (JSONObject) next(REPLIES);
        assertEquals("login", reply.get("protocol"));
        assertEquals(network.getUuid(), reply.get("UUID"));
    }

    @Test
    public void openScoreboardShowsTheBaseUrlWithThePlayer()
    {
        NetworkService network = start("pc", 2);
        network.openScoreboard("best");
        // Account and password are empty, and recordID is the save slot, 2.
        assertEquals("http://localhost:8765/base?AppName=Test&UUID=" + network.getUuid()
                + "&account=&password=&recordID=2&scoreName=best", shown);
    }

    @Test
    public void checkUpdateDownloadsOnlyMissingAndChangedFiles() throws Exception
    {
        // The server holds three files. Locally, data/changed.txt differs, same.txt matches and
        // new.txt is absent.
        new File(updates, "data").mkdirs();
        Files.writeString(new File(updates, "new.txt").toPath(), "new");
        Files.writeString(new File(updates, "data/changed.txt").toPath(), "changed");
        Files.writeString(new File(updates, "same.txt").toPath(), "same");
        new File(home, "data").mkdirs();
        Files.writeString(new File(home, "data/changed.txt").toPath(), "old");
        Files.writeString(new File(home, "same.txt").toPath(), "same");

        NetworkService network = start("pc", 0);
        network.setUpdateURL("http://localhost:8766/jump");
        final List files = new ArrayList();
        UpdateListener listener = new UpdateListener()
        {
            public void onProgress(int percent, int speed, int index, int count, String file)
            {
                files.add(file + " " + percent + "% of " + count);
            }

            public void onMessage(String message)
            {
                REPLIES.add(message);
            }

            public void onComplete()
            {
                REPLIES.add("complete");
            }
        };
        network.checkUpdate(listener);
        assertEquals("complete", next(REPLIES));
        // Only the missing file and the changed file are fetched, each reported reaching 100% of a
        // count of 2. The set comparison ignores report order.
        assertEquals(new HashSet(Arrays.asList("new.txt 100% of 2", "data/changed.txt 100% of 2")), new HashSet(files));
        assertEquals("new", Files.readString(new File(home, "new.txt").toPath()));
        assertEquals("changed", Files.readString(new File(home, "data/changed.txt").toPath()));

        // 跳转服务器不可达时，监听者先得到错误消息，再得到结束通知
        network.setUpdateURL("http://localhost:8766/none");
        // The server answers this unknown path with 404.
        network.checkUpdate(listener);
        Object message = next(REPLIES);
        // Any non-null message other than "complete" passes; its text is not checked.
        assertTrue(message != null && !message.equals("complete"));
        assertEquals("complete", next(REPLIES));
    }
}
