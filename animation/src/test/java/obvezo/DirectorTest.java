/*
 * Plays a real three-seat game, with two client players and one cheating player that gets kicked,
 * and watches it in the game's window. Each update reads the director's private finished flag by
 * reflection, and the window closes a second after the flag first turns true.
 */
package obvezo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import client.LufClient;

import core.GameServer;
import core.GameServerTest;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import network.MessageKickPlayer;

import org.junit.Test;
import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.GameContainer;

import setup.FileBoardBuilder;

/**
 * The window watching a real game, under a display (Xvfb).
 */
public class DirectorTest {

    @Test(timeout = 90000)
    public void theWindowFollowsAGamePastAKickToItsWinners() throws Exception {
        Main.KNOCK_PORT = GameServerTest.freePort();
        new GameServer().setBoardFactory(new FileBoardBuilder(getClass().getResource("/three-players.map").getPath()))
                        .setPort(Main.KNOCK_PORT).setNumPlayers(3).setTimeout(2000).start();
        new LufClient("Ann", Main.KNOCK_PORT).start();
        new LufClient("Bob", Main.KNOCK_PORT).start();
        AtomicReference<MessageKickPlayer> kick = GameServerTest.cheat(Main.KNOCK_PORT);

        final Field finished = Director.class.getDeclaredField("finished");
        finished.setAccessible(true);
        // An array, so the anonymous subclass can store the time it first saw the end.
        final long[] finishedAt = {0};
        AppGameContainer container = new AppGameContainer(new LabyrinthGame() {
            @Override
            protected void postUpdateState(GameContainer container, int delta) {
                try {
                    if (finishedAt[0] == 0 && finished.getBoolean(((StateViewGame) getState(SHOW_GAME)).director)) {
                        finishedAt[0] = System.currentTimeMillis();
                    }
                } catch (IllegalAccessException ex) {
                    throw new AssertionError(ex);
                }
                // let the winners jump a little before closing
                if (finishedAt[0] != 0 && System.currentTimeMillis() - finishedAt[0] > 1000) {
                    container.exit();
                }
            }
        });
        container.setDisplayMode(Main.WIDTH, Main.HEIGHT, false);
        // With force exit off, exit() makes start() return instead of ending the JVM, so the
        // asserts below still run.
        container.setForceExit(false);
        // without a window manager the window never has the focus, and Slick draws only a focused window
        container.setAlwaysRender(true);
        container.start();

        // The cheating player must have been kicked, and the game must have finished before the
        // window closed.
        assertNotNull(kick.get());
        assertTrue(finishedAt[0] != 0);
    }
}
