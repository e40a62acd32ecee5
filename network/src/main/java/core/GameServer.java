/*
 * Runs a turn-based game server. Chained setters configure it, and start launches a knock server
 * that hands players and spectators back through acceptClient and acceptSpectator. Once the
 * configured number of players has joined, startGame shuffles them, builds the board, sends the
 * start messages and runs the turn loop on a new thread. Each turn sends MessageYourTurn to one
 * player, reads one move under a socket timeout, applies it and broadcasts it with any objective
 * collections. A failed turn kicks the player. Every broadcast is recorded in a GameServerLog so
 * that spectators joining later get a replay.
 */
package core;

import exceptions.IllegalMoveException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import network.MalformedMessageException;
import network.Message;
import network.MessageGameEnd;
import network.MessageGameStart;
import network.MessageKickPlayer;
import network.MessageMove;
import network.MessagePlayerInfo;
import network.MessageYourTurn;
import network.NetworkConstants;

import setup.BoardBuilder;

import tools.Iterators;

public class GameServer implements Runnable {

    /**
     * Turned on only by setDelay with a positive delay, which makes each turn wait delay
     * milliseconds first.
     */
    private boolean slowmo = false;
    private LufBoard board = null;
    private boolean isRunning = false;
    private boolean isPlaying = false;
    private BoardBuilder boardBuilder;
    /**
     * Sent to the moving player in MessageYourTurn and also used as the socket read timeout in
     * milliseconds.
     */
    private int timeout = 1000;
    private int knockPort = -1;
    /**
     * Lowered by kickPlayer to the remaining player count; zero ends the game.
     */
    private int numPlayers = 0;
    /**
     * An index into players, not a player id.
     */
    private int currentPlayer = 0;
    private ArrayList<Player> players = new ArrayList<Player>();
    private ArrayList<Spectator> spectators = new ArrayList<Spectator>();
    private GameServerLog broadcastLog = new GameServerLog();
    private int delay;
    private boolean noKick = false;

    public GameServer setBoardFactory(BoardBuilder boardBuilder) {
        this.boardBuilder = boardBuilder;
        return this;
    }

    public GameServer setPort(int port) {
        this.knockPort = port;
        return this;
    }

    public GameServer setLogfile(String path) {
        broadcastLog.setLogFile(path);
        return this;
    }

    public GameServer setNumPlayers(int numPlayers) {
        this.numPlayers = numPlayers;
        return this;
    }

    /**
     * Zero or a negative value leaves slowmo off and delay unchanged.
     */
    public GameServer setDelay(int delay) {
        if (delay > 0) {
            this.delay = delay;
            slowmo = true;
        }
        return this;
    }

    private void log(Object msg) {
        Logger logger = Logger.getLogger("Server");
        logger.log(Level.INFO, "Server: {0}", msg.toString());
    }

    private void error(Object msg) {
        Logger logger = Logger.getLogger("Server");
        logger.log(Level.SEVERE, "Server: {0}", msg.toString());
    }

    /**
     * Only launches the knock server. The game itself starts from acceptClient once enough players
     * have arrived.
     */
    public void start() {
        assert !isRunning;
        isRunning = true;
        players.clear();
        log("Starting game server with config"
                + "\n    numPlayers: " + numPlayers
                + "\n    board builder: " + boardBuilder
                + "\n    timeout: " + timeout
                + "\n    delay: " + delay
                + "\n    no kick: " + noKick
                + "\n\n");
        KnockServer.create(this, knockPort);
    }

    @Override
    public void run() {
        // wait a little before starting
        try {
            // Waits up to one second on this object's monitor before the first turn.
            synchronized (this) {
                this.wait(1000);
            }
        } catch (InterruptedException ex) {
            error(ex);
        }

        log("The game is on!");

        boolean gameFinished = false;

        while (!gameFinished) {
            // slowmotion?
            if (slowmo) {
                try {
                    synchronized (this) {
                        this.wait(delay);
                    }
                } catch (InterruptedException ex) {
                    error(ex);
                }
            }

            // display player positions
            StringBuilder b = new StringBuilder("Player positions are ");
            for (Player player : players) {
                Position pos = board.getPlayerPosition(player.id);
                b.append(player).append(" ").append(pos).append(", ");
            }
            log(b.toString());

            // send MessageYourTurn to currentPlayer
            Player movingPlayer = players.get(currentPlayer);
            MessageYourTurn msgYourTurn = new MessageYourTurn();
            msgYourTurn.timeout = timeout;

            // wait for MessageMove
            log("Player " + movingPlayer);
            MessageMove msgMove = null;
            // A snapshot taken before the move, so an illegal move can be rolled back. If
            // insertTile succeeds but movePlayer throws, restoring the copy undoes the insertion
            // too.
            LufBoard boardCopy = board.copy();
            try {

                // inform moving player to move
                msgYourTurn.write(movingPlayer.getStream());

                // set a short timeout while reading client messages
                if (noKick)
                    movingPlayer.setNoTimeout();
                else
                    movingPlayer.setTimeout((int) msgYourTurn.timeout);

                // try to read player move
                msgMove = movingPlayer.readMoveMessage();
                log("Got move message " + msgMove);

                // execute the move on the board
                board.insertTile(msgMove.getTileMove());
                board.movePlayer(movingPlayer.id, msgMove.getPlayerMove());
            } catch (IllegalMoveException ex) {
                // The board is restored and msgMove cleared, so a half-applied illegal move is
                // neither kept nor broadcast.
                kickPlayer(movingPlayer, NetworkConstants.REASON_ILLEGAL_MOVE);
                this.board = boardCopy;
                msgMove = null;
                error(ex);
            } catch (MalformedMessageException ex) {
                kickPlayer(movingPlayer, NetworkConstants.REASON_MALFORMED_MESSAGE);
                error(ex);
            } catch (SocketTimeoutException ex) {
                kickPlayer(movingPlayer, NetworkConstants.REASON_MOVE_TIMEOUT);
                error(ex);
            } catch (IOException ex) {
                kickPlayer(movingPlayer, NetworkConstants.REASON_NETWORK_ERROR);
                error(ex);
            }

            ArrayList<Integer> winners = new ArrayList<Integer>();

            // a bad playing player will not send a msg
            if (msgMove != null) {
                log("Move " + msgMove.getTileMove() + ", " + msgMove.getPlayerMove());

                // collect objectives and send msgMove to all players
                msgMove.clearCollectionEvents();
                for (Player player : players) {
                    // Collections are checked for every remaining player. A player whose objective
                    // set becomes empty wins, and one move can produce several winners.
                    Set<Integer> collected = board.collectObjectives(player.id);
                    if (!collected.isEmpty()) {
                        log("Player " + player.name + " collected objectives " + collected);
                        msgMove.addCollectionEvents(player.id, collected);
                        // is this the winner?
                        if (board.getPlayerObjectives(player.id).isEmpty()) {
                            winners.add(player.id);
                        }
                    }
                }
                broadCast(msgMove);
            }

            // check win condition
            if ((numPlayers == 0) || !winners.isEmpty()) {
                MessageGameEnd msgGameEnd = new MessageGameEnd();
                msgGameEnd.setWinners(winners);
                broadCast(msgGameEnd);
                gameFinished = true;
            } else {
                // increment current player if game does not end
                currentPlayer = (currentPlayer + (msgMove == null ? 0 : 1)) % numPlayers;
            }
        }
        log("Game ended.");
    }

    /**
     * Called on the knock server thread. The id is the join position, so ids run 0 to n-1 in join
     * order and stay fixed after the shuffle. If accept fails the player is not added, and the
     * count still has to be reached. startGame runs on this same thread.
     */
    public void acceptClient(String name, ServerSocket socket) {
        // the game has started so we must not accept players.
        if (isPlaying) {
            return;
        }

        log("Client " + name + " connected to " + socket.getLocalPort());
        try {
            players.add(new Player(name, players.size(), socket.accept()));
        } catch (IOException ex) {
            error(ex);
        }
        if (players.size() == numPlayers) {
            startGame();
        } else {
            log("Got " + players.size() + " of " + numPlayers + " players");
        }
    }

    /**
     * Unlike players, spectators are also accepted after the game has started; they get the
     * history through the replay.
     */
    public void acceptSpectator(ServerSocket socket) {
        log("Spectator connected to " + socket.getLocalPort());
        try {
            Spectator spectator = new Spectator(socket.accept());
            // no broadcast in between: the spectator gets each message once, in order
            synchronized (this) {
                spectators.add(spectator);
                broadcastLog.replay(spectator);
            }
        } catch (IOException ex) {
            error(ex);
        }
    }

    /**
     * The kick is broadcast before removal, so the kicked player also receives it. If the kicked
     * player is the current one, the index stays and then points at the next player. Example: [A,
     * B, C] with current 2 and A kicked gives current 1, still C.
     */
    private void kickPlayer(Player player, byte reason) {
        log("Kicking player " + player);

        // send kick message
        MessageKickPlayer msgKickPlayer = new MessageKickPlayer();
        msgKickPlayer.playerId = player.id;
        msgKickPlayer.reason = reason;
        broadCast(msgKickPlayer);

        // remove player from player list
        int index = players.indexOf(player);
        assert index != -1;
        players.remove(player);
        numPlayers = players.size();

        // if the current player is affected adjust the current player index
        if (currentPlayer > index) {
            currentPlayer--;
        }
    }

    /**
     * Synchronized with the block in acceptSpectator. The message is logged before any write, so
     * the record holds it even if every write fails. Players come first, then spectators. A failed
     * write removes only spectators; a player stays until its own turn fails.
     */
    private synchronized void broadCast(Message message) {
        broadcastLog.logMessage(message);

        HashSet<Spectator> remove = new HashSet<Spectator>();
        for (Spectator spectator : Iterators.join(players, spectators)) {
            try {
                message.write(spectator.getStream());
            } catch (IOException ex) {
                remove.add(spectator);
                error("Failed for " + spectator + "\n " + ex);
            }
        }
        spectators.removeAll(remove);
    }

    /**
     * The shuffle changes only the turn order, since each player keeps the id it got when joining.
     */
    private void startGame() {
        // Randomize player list (will also randomize initial clockwise order)
        Collections.shuffle(players);

        // generate the initial board and message
        board = boardBuilder.setNumPlayers(players.size()).build();
        MessageGameStart msgGameStart = MessageGameStart.fromBoard(board);
        MessagePlayerInfo msgPlayerInfo = new MessagePlayerInfo(numPlayers, board.getPlayerObjectives());
        for (Player player : players) {
            msgPlayerInfo.setPlayerName(player.id, player.name);
        }

        // send player info and message to spectators
        log("Broadcasting game start message");
        for (Spectator spectator : spectators) {
            log("Sending player info to spectator @" + spectator.socket.getPort());
            try {
                msgPlayerInfo.write(spectator.getStream());
                msgGameStart.write(spectator.getStream());
            } catch (IOException ex) {
                error(ex);
            }
        }

        // send game start message to each player
        ArrayList<Player> failed = new ArrayList<Player>();
        for (Player player : players) {

            // specify id and objectives
            msgGameStart.setPlayerId(player.id);
            msgGameStart.setPlayerObjectives(board.getPlayerObjectives(player.id));
            try {
                log("Sending game start message to " + player.name);
                msgGameStart.write(player.getStream());
            } catch (IOException ex) {
                failed.add(player);
                error(ex);
            }
        }

        // Logged only after the direct sends, so spectators joining later get both messages
        // through the replay.
        broadcastLog.logMessage(msgPlayerInfo);
        broadcastLog.logMessage(msgGameStart);
        // kick those only once every player has the game start
        for (Player player : failed) {
            kickPlayer(player, NetworkConstants.REASON_NETWORK_ERROR);
        }
        // Set before the turn thread starts. From here on acceptClient ignores new players.
        isPlaying = true;
        new Thread(this).start();
    }

    public GameServer setTimeout(int t) {
        this.timeout = t;
        return this;
    }

    public GameServer setNoKick(boolean noKick) {
        this.noKick = noKick;
        return this;
    }

    protected static class Player extends Spectator {

        public final String name;
        private int id;

        public Player(String name, int id, Socket socket) {
            super(socket);
            this.name = name;
            this.id = id;
        }

        /**
         * Reads one type byte, and anything other than MSG_MOVE is malformed. The read obeys the
         * socket timeout set beforehand, so a silent client causes a SocketTimeoutException.
         * DataInputStream does not buffer, so a new wrapper per call loses no bytes.
         */
        public MessageMove readMoveMessage() throws IOException, MalformedMessageException {
            DataInputStream in = new DataInputStream(socket.getInputStream());

            byte c = in.readByte();
            if (c != NetworkConstants.MSG_MOVE) {
                throw new MalformedMessageException();
            }

            return MessageMove.parse(in);
        }

        public void setTimeout(int millis) throws SocketException {
            socket.setSoTimeout(millis);
        }

        @Override
        public String toString() {
            return name + "(" + id + ")";
        }

        private void setNoTimeout() throws SocketException {
            socket.setSoTimeout(0);
        }
    }

    protected static class Spectator {

        protected final Socket socket;

        public Spectator(Socket socket) {
            this.socket = socket;
        }

        /**
         * Wraps the socket in a new DataOutputStream on each call. A closed socket is only
         * reported here; getOutputStream then throws, which callers catch.
         */
        public DataOutputStream getStream() throws IOException {
            if (socket.isClosed()) {
                System.err.println("Socket was closed for " + toString());
            }
            return new DataOutputStream(socket.getOutputStream());
        }

        @Override
        public String toString() {
            return "(spectator)";
        }
    }
}
