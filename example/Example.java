/*
 * Runs one client session against a game server. It builds a Game, adds a NetworkService module
 * and names the player from the first argument, then fires several requests whose replies arrive
 * through callbacks. A latch waits for the four callbacks that report back (score, params,
 * protocol and update completion). After that it opens the scoreboard and disposes the game. It
 * needs two arguments: the player name and the score.
 */
import com.fennorix.engine.core.Game;
import com.fennorix.engine.listener.UpdateListener;
import com.fennorix.engine.xco.update.NetworkService;
import com.fennorix.platform.entry.Application;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * 示例：游戏一方的用法。运行：java -cp <classes>:<json jar> example/Example.java 玩家名 分数
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        // One count for each call below that takes a reply callback. trackEvent has none, so it is
        // not counted. If any of the four never calls back, await blocks forever.
        final CountDownLatch replies = new CountDownLatch(4);
        Game game = new Game(new Application("Example", "demo", "android"));
        NetworkService network = new NetworkService();
        // addModule calls init on the service at once, so the service is set up before the setters
        // and requests below use it.
        game.addModule(network);
        network.setPlayerName(args[0]);
        System.out.println("UUID " + network.getUuid() + ", player " + network.getPlayerName());

        network.trackEvent("start", "");
        network.trackEvent("level", "1");
        network.submitScore("best", args[1], response -> {
            System.out.println("submitScore: " + response);
            replies.countDown();
        });
        HashMap params = new HashMap();
        params.put("level", "1");
        network.postParams(params, response -> {
            System.out.println("postParams: " + response);
            replies.countDown();
        }, true);
        network.requestProtocol("login", value -> {
            System.out.println("requestProtocol: " + value);
            replies.countDown();
        });
        network.checkUpdate(new UpdateListener()
        {
            public void onProgress(int percent, int speed, int index, int count, String file)
            {
                System.out.println("update " + (index + 1) + "/" + count + " " + file + " " + percent + "% " + speed + " KB/s");
            }

            public void onMessage(String message)
            {
                System.out.println("update message: " + message);
            }

            public void onComplete()
            {
                System.out.println("update complete");
                replies.countDown();
            }
        });
        replies.await();
        network.openScoreboard("best");
        // This only disposes modules. The window that openScoreboard opens through Game.show is
        // not tracked by Game, so it is not closed here.
        game.dispose();
    }
}
