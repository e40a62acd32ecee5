/*
 * Spectator that animates the game rather than only tracking it. Network handlers only record
 * things: moves and kicks are queued, winners are stored, player names go to the stage. update
 * applies one queued message to the board whenever the stage has no running animation. The board
 * is created with this object as its event visitor, and the visit methods turn its events into
 * stage calls. The handlers, update and render are synchronized on this object, so the reader
 * thread and the caller of update never touch the queue or the board at the same time.
 */
package obvezo;

import client.LufSpectator;

import core.LufBoard;
import core.LufBoardEvent;
import core.Position;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import network.Message;
import network.MessageGameEnd;
import network.MessageGameStart;
import network.MessageKickPlayer;
import network.MessageMove;
import network.MessagePlayerInfo;

import org.newdawn.slick.Graphics;

public class Director extends LufSpectator implements LufBoardEvent.Visitor {

    private final LabyrinthStage stage;
    /**
     * The inherited handlers that would fill the spectator's own board are overridden, so this is
     * the board that changes.
     */
    private LufBoard board = null;
    /**
     * Holds only MessageMove and MessageKickPlayer, in arrival order.
     */
    private ArrayList<Message> moves = new ArrayList<Message>();
    private Set<Integer> winners = null;
    private boolean finished = false;

    public Director(int knockPort) throws IOException {
        super(knockPort);
        stage = new LabyrinthStage(1.3, 0.5);
    }

    public synchronized void render(Graphics gr) {
        stage.render(gr);
    }

    @Override
    public synchronized void handleMessage(MessageGameStart msg) throws IOException {
        // Passing this object makes the Director the visitor of the new board's events.
        board = msg.createBoard(this);
    }

    @Override
    public synchronized void handleMessage(MessageMove msg) throws IOException {
        moves.add(msg);
    }

    @Override
    public synchronized void handleMessage(MessageKickPlayer msg) throws IOException {
        moves.add(msg);
    }

    @Override
    public synchronized void handleMessage(MessagePlayerInfo msg) throws IOException {
        stage.setPlayers(msg.getNames());
    }

    @Override
    public synchronized void handleMessage(MessageGameEnd msg) throws IOException {
        System.out.println("View: Got winners: " + msg.getWinners());
        // Unlike the base handler, this does not call stop, so the reader thread keeps reading.
        winners = msg.getWinners();
    }

    public synchronized void update() {
        // Animations keep advancing on every call, even after finished is set or before a board
        // exists.
        stage.update();
        if (finished) {
            return;
        }
        if (board == null) {
            return;
        }
        if (!stage.hasAnimation()) {
            if (moves.size() > 0) {
                stage.resetTimes();
                System.out.println("View: processing next move");
                // Takes the oldest message, so moves are replayed in the order they arrived.
                Message next = moves.remove(0);
                if (next instanceof MessageKickPlayer) {
                    board.removePlayer(((MessageKickPlayer) next).playerId);
                    // A kick uses up this call; the next message waits for the next update.
                    return;
                }
                // Anything in the queue that is not a kick is a move, since only those two
                // handlers add to it.
                MessageMove nextMove = (MessageMove) next;
                board.insertTile(nextMove.getTileMove());
                board.movePlayer(nextMove.getPlayer(), nextMove.getPlayerMove());
                for (Map.Entry<Integer, Set<Integer>> entry : nextMove.getCollectionEvents().entrySet()) {
                    board.collectObjectives(entry.getKey(), entry.getValue());
                }
            } else
            if (winners != null) {
                System.out.println("View: Telling stage to display winners");
                stage.displayWinners(winners);
                finished = true;
            }
        }
    }

    @Override
    public void visit(LufBoardEvent.NewBoard event) {
        System.out.println("View: " + event);
        stage.initializeBoard(event.width, event.height);
    }

    @Override
    public void visit(LufBoardEvent.PlayerData event) {
    }

    @Override
    public void visit(LufBoardEvent.NewTile event) {
        System.out.println("View: " + event);
        stage.addTile(event.id, event.type, event.isMovable);
        // The free tile is created apart from the on-board tiles and placed at its own
        // coordinates.
        if (event.isFree) {
            stage.createFreeTile(event.id, event.x, event.y);
        } else {
            stage.createTile(event.id, event.x, event.y);
        }
        for (int playerId : event.players) {
            stage.putPlayerOnTile(event.id, playerId, event.x, event.y);
        }
        for (int objectiveId : event.objectives) {
            stage.addObjectiveToTile(event.id, objectiveId, event.x, event.y);
        }
    }

    @Override
    public void visit(LufBoardEvent.InsertFreeTile event) {
        System.out.println("View: " + event);
        // The rotation is applied before the insertion.
        stage.rotateFreeTile(event.id, event.rotations);
        stage.insertFreeTile(event.id, event.pos.x, event.pos.y, event.edge);
    }

    @Override
    public void visit(LufBoardEvent.MakeTileFree event) {
        System.out.println("View: " + event);
        stage.makeTileFree(event.id, event.pos.x, event.pos.y, event.edge);
    }

    @Override
    public void visit(LufBoardEvent.MoveTile event) {
        System.out.println("View: " + event);
        stage.moveTile(event.id, event.pos.x, event.pos.y);
    }

    @Override
    public void visit(LufBoardEvent.MovePlayer event) {
        System.out.println("View: " + event);
        Position[] path = event.getPath();
        // A null path means a jump straight to the target position instead of walking a route.
        if (path == null) {
            stage.jumpPlayer(event.tileId, event.id, event.pos.x, event.pos.y);
        } else {
            stage.movePlayer(event.tileId, event.id, path);
        }
    }

    @Override
    public void visit(LufBoardEvent.KillPlayer event) {
        System.out.println("View: " + event);
    }

    @Override
    public void visit(LufBoardEvent.CollectObjectives event) {
        System.out.println("View: " + event);
        stage.collectObjectives(event.playerId, event.tileId, event.objectives);
    }
}
