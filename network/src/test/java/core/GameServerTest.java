/*
 * Runs real game servers on free local ports and checks the games through the messages a spectator
 * receives. The players are helper clients plus a cheater started by cheat(), and spectators
 * connect with an empty name. Each message stream is gathered by a dynamic proxy that stands in
 * for the network listener, until a game end arrives. The first test replays the live stream on a
 * board of its own and compares it with a late replay and the game log. The second hangs up raw
 * sockets around the knock.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import client.LufClient;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import network.Message;
import network.MessageGameEnd;
import network.MessageGameStart;
import network.MessageKickPlayer;
import network.MessageMove;
import network.MessagePlayerInfo;
import network.MessageYourTurn;
import network.NetworkConstants;
import network.NetworkController;

import org.junit.Test;

import setup.RandomBoardBuilder;

public class GameServerTest {

    public static int freePort() throws IOException {
        // Binding port 0 lets the system pick an unused port, which is released on close so the
        // server can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Knocks once the server listens; an empty name knocks as a spectator.
     */
    public static NetworkController connect(int port, String name) throws Exception {
        // The server starts in the background, so a refused connection is retried every 50 ms,
        // bounded only by the test's timeout.
        while (true) {
            try {
                return NetworkController.connect("localhost", port, name);
            } catch (ConnectException ex) {
                Thread.sleep(50);
            }
        }
    }

    /**
     * Joins as a player that answers its turn with a move off the board.
     *
     * @return set to the kick message once the player is kicked
     */
    public static AtomicReference<MessageKickPlayer> cheat(final int port) {
        final AtomicReference<MessageKickPlayer> kick = new AtomicReference<>();
        // The player runs on its own thread so the caller can go on starting the game; an
        // exception ends only this thread.
        new Thread(() -> {
            try {
                final NetworkController controller = connect(port, "Mallory");
                NetworkController.Listener listener = (NetworkController.Listener) Proxy.newProxyInstance(
                        GameServerTest.class.getClassLoader(), new Class<?>[]{NetworkController.Listener.class},
                        (proxy, method, args) -> {
                            if (args != null && args[0] instanceof MessageYourTurn) {
                                // Row -1 lies off the board, which LufBoard.isMoveLegal rejects,
                                // so the server is expected to kick this player.
                                controller.announceMove(TileMove.left(-1, TileType.LTRB), TileType.LTRB, 0,
                                                        Position.create(0, 0));
                            } else if (args != null && args[0] instanceof MessageKickPlayer) {
                                // compareAndSet keeps the first kick, and setting it ends the read
                                // loop below.
                                kick.compareAndSet(null, (MessageKickPlayer) args[0]);
                            }
                            return null;
                        });
                while (kick.get() == null) {
                    controller.readMessages(listener);
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }).start();
        return kick;
    }

    /**
     * @return the messages the spectator is sent, up to the game end
     */
    private static List<Message> readToGameEnd(NetworkController controller) throws Exception {
        final List<Message> res = new ArrayList<>();
        NetworkController.Listener listener = (NetworkController.Listener) Proxy.newProxyInstance(
                GameServerTest.class.getClassLoader(), new Class<?>[]{NetworkController.Listener.class},
                (proxy, method, args) -> args == null ? null : res.add((Message) args[0]));
        while (res.isEmpty() || !(res.get(res.size() - 1) instanceof MessageGameEnd)) {
            controller.readMessages(listener);
        }
        return res;
    }

    /**
     * Message types in order, so streams can be compared by shape when their contents differ.
     */
    private static List<Class<?>> classes(List<Message> messages) {
        List<Class<?>> res = new ArrayList<>();
        for (Message message : messages) {
            res.add(message.getClass());
        }
        return res;
    }

    @Test(timeout = 60000)
    public void aGameIsPlayedPastAKickToItsWinnersBeforeSpectatorsAndInTheGameLog() throws Exception {
        int port = freePort();
        File gameLog = File.createTempFile("game", ".log");
        gameLog.deleteOnExit();
        new GameServer().setBoardFactory(new RandomBoardBuilder().setSeed(7).setWidth(4).setHeight(4))
                        .setPort(port).setNumPlayers(3).setLogfile(gameLog.getPath()).start();
        // Connecting before any player lets this spectator see the game live, from the player info
        // on.
        NetworkController early = connect(port, "");
        new LufClient("Ann", port).start();
        new LufClient("Bob", port).start();
        AtomicReference<MessageKickPlayer> kick = cheat(port);

        List<Message> live = readToGameEnd(early);
        assertTrue(live.get(0) instanceof MessagePlayerInfo);
        assertEquals(Set.of("Ann", "Bob", "Mallory"), Set.of(((MessagePlayerInfo) live.get(0)).getNames()));
        Set<Integer> winners = ((MessageGameEnd) live.get(live.size() - 1)).getWinners();
        assertFalse(winners.isEmpty());
        assertEquals(NetworkConstants.REASON_ILLEGAL_MOVE, kick.get().reason);

        // the moves sent are legal on the board sent, the kicked player's turn passes on to the next one,
        // and the winners collect their last objective
        LufBoard board = ((MessageGameStart) live.get(1)).createBoard();
        MessageMove last = null;
        for (Message message : live.subList(2, live.size() - 1)) {
            if (message instanceof MessageKickPlayer) {
                board.removePlayer(((MessageKickPlayer) message).playerId);
                continue;
            }
            MessageMove move = (MessageMove) message;
            // Kicks skip this check through continue, so it compares consecutive moves only.
            assertTrue(last == null || last.getPlayer() != move.getPlayer());
            board.insertTile(move.getTileMove());
            board.movePlayer(move.getPlayer(), move.getPlayerMove());
            for (Map.Entry<Integer, Set<Integer>> entry : move.getCollectionEvents().entrySet()) {
                board.collectObjectives(entry.getKey(), entry.getValue());
            }
            last = move;
        }
        assertTrue(last.getCollectionEvents().keySet().containsAll(winners));

        // a late spectator gets all of it replayed, and so does the game log
        List<Message> replayed = readToGameEnd(connect(port, ""));
        // The streams must match by type in order; only the player info and the start message are
        // also compared for equality.
        assertEquals(classes(live), classes(replayed));
        assertEquals(live.get(0), replayed.get(0));
        List<Message> logged = MainTest.readGameLog(gameLog);
        assertEquals(classes(live), classes(logged));
        assertEquals(replayed.get(1), logged.get(1));
        // Winners are compared as arrays, so their iteration order must match too.
        assertArrayEquals(winners.toArray(), ((MessageGameEnd) logged.get(logged.size() - 1)).getWinners().toArray());
    }

    @Test(timeout = 60000)
    public void clientsThatHangUpBeforeTheGameStartsAreLeftBehind() throws Exception {
        int port = freePort();
        new GameServer().setBoardFactory(new RandomBoardBuilder().setSeed(7).setWidth(4).setHeight(4))
                        .setPort(port).setNumPlayers(2).start();
        NetworkController spectator = connect(port, "");

        // one hangs up in the knock, before its answer
        try (Socket knock = new Socket("localhost", port)) {
            // Reads one byte of the knock, then closes without replying.
            new DataInputStream(knock.getInputStream()).readByte();
        }
        // one joins, then hangs up before the game starts
        int gamePort;
        try (Socket knock = new Socket("localhost", port)) {
            DataInputStream in = new DataInputStream(knock.getInputStream());
            // The knock sends one byte and then the game port as an int; the reply is a bye whose
            // length 4 counts the chars of Quit, each written as two bytes by writeChars.
            in.readByte();
            gamePort = in.readInt();
            DataOutputStream out = new DataOutputStream(knock.getOutputStream());
            out.writeByte(NetworkConstants.MSG_BYE);
            out.writeInt(4);
            out.writeChars("Quit");
        }
        // The game port is opened and closed at once, so this player's connection is already gone
        // when the game starts.
        new Socket("localhost", gamePort).close();
        new LufClient("Ann", port).start();

        List<Message> live = readToGameEnd(spectator);
        // A kick for a network error must follow the start at once, and the game must still end
        // with a winner.
        assertEquals(List.of(MessagePlayerInfo.class, MessageGameStart.class, MessageKickPlayer.class),
                     classes(live).subList(0, 3));
        assertEquals(NetworkConstants.REASON_NETWORK_ERROR, ((MessageKickPlayer) live.get(2)).reason);
        assertFalse(((MessageGameEnd) live.get(live.size() - 1)).getWinners().isEmpty());
    }
}
