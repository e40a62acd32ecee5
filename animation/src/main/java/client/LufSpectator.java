/*
 * Connects as a spectator to a game server on localhost at the given port and keeps a board in
 * step with the messages it receives. start() runs run() on a new thread, which retries the
 * connection every half second and then calls the controller's readMessages over and over, passing
 * itself as the listener. The board comes from the game start message and is then changed by kick
 * and move messages. A game end message or a controller failure clears isRunning, so the read loop
 * exits once its current call returns.
 */
package client;

import core.LufBoard;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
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

public class LufSpectator implements Runnable, NetworkController.Listener {

    /**
     * Set by start() before the thread begins and cleared by stop(); run() checks it before each
     * readMessages call.
     */
    private boolean isRunning = false;
    private int knockPort;
    private NetworkController controller = null;
    private LufBoard board = null;
    private String[] playerNames = null;

    public LufSpectator(int knockPort) {
        this.knockPort = knockPort;
    }

    public void start() {
        // Start is meant to run once; a second call trips this only when assertions are enabled.
        assert (!isRunning);
        isRunning = true;
        System.out.println("Starting Spectator");
        new Thread(this).start();
    }
    
    private void debug(String msg)
    {
        System.out.print("Spectator: "+msg);
    }

    @Override
    public void run() {

        // retry the connection every half second until it succeeds
        while (controller == null) {
            // wait needs the object's monitor, hence the synchronized block; nothing in this class
            // calls notify, so wait(500) acts as a half-second pause.
            synchronized (this) {
                try {
                    this.wait(500);
                } catch (InterruptedException ex) {
                    Logger.getLogger(LufSpectator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            try {
                controller = NetworkController.connect("localhost", knockPort);
            } catch (IOException ex) {
                // Leaving controller null keeps the loop above retrying.
                controller = null;
            }
        }
        while (isRunning) {
            try {
                // A malformed message is logged and the loop goes on to read again instead of
                // ending the thread.
                controller.readMessages(this);
            } catch (MalformedMessageException ex) {
                Logger.getLogger(LufSpectator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    @Override
    public void handleMessage(MessageGameStart msg) throws IOException {
        debug("Got game start message.");
        // Kick and move handlers use board directly, so a game start message must come before
        // them.
        board = msg.createBoard();
    }

    @Override
    public void handleMessage(MessagePlayerInfo msg) throws IOException {
        debug("Got player names: "+msg);
        playerNames = msg.getNames();
    }

    @Override
    public void handleMessage(MessageGameEnd msg) throws IOException {
        debug("Game ended. The winners are "+msg.getWinners());
        stop();
    }

    @Override
    public void handleMessage(MessageYourTurn msg) throws IOException {
        debug("Got your turn message! Bug!");
    }

    @Override
    public void handleMessage(MessageKickPlayer msg) throws IOException {
        debug("Player "+msg.playerId+" was kicked.");
        board.removePlayer(msg.playerId);
    }

    @Override
    public void handleMessage(MessageMove msg) throws IOException {
        debug("Move " + msg);
        // The tile insertion is applied before the player move, the same order Director.update
        // uses.
        board.insertTile(msg.getTileMove());
        board.movePlayer(msg.getPlayer(), msg.getPlayerMove());
        for (Map.Entry<Integer, Set<Integer>> entry : msg.getCollectionEvents().entrySet()) {
            assert (false);
            int playerId = entry.getKey();
            Set<Integer> collected = entry.getValue();
            board.collectObjectives(playerId, collected);
        }
    }

    @Override
    public void fail() {
        stop();
    }

    /**
     * Only clears the flag; the connection is not closed here.
     */
    private void stop() {
        isRunning = false;
    }

}
