/*
 * A bot player that joins a game server on localhost through a knock port, then reads messages on
 * its own thread and reacts to each kind through the listener callbacks. The game start message
 * sets the board, the client id and the objective set that the turn and move handlers later rely
 * on. Move messages keep the local board in step and remove collected objectives. On its turn the
 * bot picks a random legal tile insertion, tries it on a board copy, and heads for the first
 * reachable objective or else a random reachable cell. Game end, a kick of itself, or a failure
 * clear the running flag, which ends the read loop.
 */
package client;

import core.LufBoard;
import core.Position;
import core.TileMove;
import core.TileType;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import network.MalformedMessageException;
import network.MessageGameEnd;
import network.MessageGameStart;
import network.MessageKickPlayer;
import network.MessageMove;
import network.MessagePlayerInfo;
import network.MessageYourTurn;
import network.NetworkController;

import tools.TileTools;

public class LufClient implements Runnable, NetworkController.Listener {

    private Random rnd;
    /**
     * Checked by both loops in run and cleared by stop, which the message callbacks call.
     */
    private boolean isRunning = false;
    private int knockPort;
    private String name;
    private NetworkController controller = null;
    /**
     * Stays -1 until a game start message assigns the server's id for this player.
     */
    private int clientId = -1;
    private Set<Integer> objectives = null;
    private LufBoard board = null;

    public LufClient(String name, int knockPort) {
        this.name = name;
        this.knockPort = knockPort;
        rnd = new Random();
    }

    /**
     * Meant to be called once; the assert catches a second call only when assertions are enabled.
     * The work itself runs on a new thread.
     */
    public void start() {
        assert !isRunning;

        isRunning = true;
        log("Starting.");
        new Thread(this).start();
    }

    private void log(String msg) {
        Logger logger = Logger.getLogger("client");
        logger.log(Level.INFO, "{0}: {1}", new Object[]{name, msg});
    }

    @Override
    public void run() {
        try {
            boolean connected = false;
            // A ConnectException is swallowed and the connect is retried at once. A null
            // controller stops the client, so the read loop below is skipped.
            while (isRunning && !connected) {
                try {
                    controller = NetworkController.connect("localhost", knockPort, name);
                    if (controller == null) {
                        stop();
                    } else {
                        connected = true;
                    }
                } catch (ConnectException ex) {
                    // retry until connected
                }
            }
            // Each call passes this object as the listener for incoming messages. The loop exits
            // after a handler has called stop.
            while (isRunning) {
                controller.readMessages(this);
            }
        } catch (UnknownHostException ex) {
            Logger.getLogger(LufClient.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(LufClient.class.getName()).log(Level.SEVERE, null, ex);
        } catch (MalformedMessageException ex) {
            Logger.getLogger(LufClient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void handleMessage(MessageGameStart msg) throws IOException {
        board = msg.createBoard();
        clientId = msg.getPlayerId();
        // A TreeSet iterates in ascending order, so on a turn the lowest-numbered reachable
        // objective is chosen.
        objectives = new TreeSet<>();
        objectives.addAll(msg.getPlayerObjectives());

        log("Got game start message, my objectives are (" +
                objectives.size() +
                "): " + objectives);
    }

    @Override
    public void handleMessage(MessageGameEnd msg) throws IOException {
        if (msg.getWinners().contains(clientId)) {
            log("Game ended. I won.");
        } else {
            log("Game ended. I lost.");
        }

        stop();
    }

    @Override
    public void handleMessage(MessageYourTurn msg) throws IOException {
        // Assumes a game start message has already set board and clientId.
        log("My turn! I currently sit at " + board.getPlayerPosition(clientId));

        // insert a random move to create movable places
        TileMove move = randomMove();
        // The insertion is simulated on a copy so that reachability reflects the board after this
        // move. The shared board changes only when the server's MessageMove arrives.
        LufBoard testBoard = board.copy();
        testBoard.insertTile(move);

        Position currentPosition = testBoard.getPlayerPosition(clientId);
        Position targetPosition = null;

        // is an objective reachable?
        for (Integer objective : objectives) {
            Position objPosition = testBoard.getObjectivePosition(objective);
            // An objective without a position on the board is skipped.
            if (objPosition == null) {
                continue;
            }
            if (testBoard.isReachable(currentPosition, objPosition)) {
                targetPosition = objPosition;
                log("Yeah! I can reach objective " + objective + " at " + objPosition);
                break;
            }
        }
        if (targetPosition == null) {
            // nope, lets move somewhere anyways
            do {
                targetPosition = Position.create(rnd.nextInt(board.getWidth()),
                        rnd.nextInt(board.getHeight()));
            } while (!testBoard.isReachable(currentPosition, targetPosition));
        }

        log("Inserting tile " + move + " and moving from " + currentPosition + " to " + targetPosition);
        // The tile type sent is the unrotated free tile of the real board, while the move itself
        // carries the chosen rotation.
        controller.announceMove(move, board.getFreeTile().getType(), clientId, targetPosition);
    }

    @Override
    public void handleMessage(MessageKickPlayer msg) throws IOException {
        // Being kicked ends the client. A kick of another player only removes that player from the
        // local board.
        if (msg.playerId == clientId) {
            log("Oh shit, I was kicked!");
            stop();
            return;
        }

        log("Player " + msg.playerId + " was kicked.");
        board.removePlayer(msg.playerId);
    }

    @Override
    public void handleMessage(MessageMove msg) throws IOException {
        // The tile is inserted before the player moves, in the same order the server applies them.
        // Collections are then applied for every player listed.
        board.insertTile(msg.getTileMove());
        board.movePlayer(msg.getPlayer(), msg.getPlayerMove());

        for (Map.Entry<Integer, Set<Integer>> entry : msg.getCollectionEvents().entrySet()) {
            int playerId = entry.getKey();
            Set<Integer> collected = entry.getValue();
            board.collectObjectives(playerId, collected);
            if (playerId == clientId) {
                // Checked only when assertions are enabled; removeAll works either way.
                assert objectives.containsAll(collected);
                objectives.removeAll(collected);
                log("I collected objectives " + collected + ", only " + objectives.size() + " remain.");
            }
        }
    }

    @Override
    public void fail() {
        stop();
    }

    private void stop() {
        isRunning = false;
    }

    /**
     * Picks a random entry of the free tile's trace as the rotation, then draws a side and an
     * index until the board accepts the move. dir is in 0 to 3, so dir 0 takes the bottom branch.
     * Left and right draw an index below the width, top and bottom below the height.
     */
    private TileMove randomMove() {
        TileMove move = null;

        // take a random rotation of the floating tile
        TileType freeTile = board.getFreeTile().getType();
        TileType[] trace = TileTools.getTrace(freeTile);
        freeTile = trace[rnd.nextInt(trace.length)];

        do {
            int width = board.getWidth();
            int height = board.getHeight();
            int dir = rnd.nextInt(4);

            if (dir == 1) {
                move = TileMove.left(rnd.nextInt(width), freeTile);
            } else if (dir == 2) {
                move = TileMove.right(rnd.nextInt(width), freeTile);
            } else if (dir == 3) {
                move = TileMove.top(rnd.nextInt(height), freeTile);
            } else {
                move = TileMove.bottom(rnd.nextInt(height), freeTile);

            }
        } while (!board.isMoveLegal(move));

        return move;
    }

    /**
     * Player info is ignored by this client.
     */
    @Override
    public void handleMessage(MessagePlayerInfo msg) throws IOException {
    }
}
