package core;

import exceptions.IllegalMoveException;

import interfaces.Tile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import tools.ArrayTools;
import tools.BreadthFirstIter;
import tools.TileTools;

/**
 * The labyrinth board: a matrix of tiles indexed [x][y] and the free tile, the players and
 * objectives on them, and the objectives each player still has to collect. Each change is
 * told to the visitors as a {@link LufBoardEvent}.
 */
public class LufBoard {

    private int width;
    private int height;
    private StandardTile[][] tiles;
    private StandardTile freeTile;
    /**
     * Objectives each player still has to collect, keyed by player id.
     */
    private HashMap<Integer, Set<Integer>> playerObjectives = new HashMap<>();
    private final List<LufBoardEvent.Visitor> visitors = new ArrayList<>();

    public LufBoard() {
    }

    public LufBoard(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void addVisitor(LufBoardEvent.Visitor visitor) {
        visitors.add(visitor);
    }

    /**
     * Visitors get each event in the order they were added.
     */
    private void fire(LufBoardEvent event) {
        for (LufBoardEvent.Visitor visitor : visitors) {
            event.accept(visitor);
        }
    }

    /**
     * Fills the board. Objective i is placed at objectives[i] and player i at players[i]; until
     * {@link #setPlayerObjectives} says otherwise, objective i belongs to player i modulo the
     * number of players. Tile ids are x + y * width, the free tile gets width * height.
     */
    public void setBoard(TileType[][] matrix, TileType free, Position[] objectives, Position[] players,
                         Position[] unmovable) {
        width = matrix.length;
        // matrix must have at least one column. It is indexed [x][y], so length is the width.
        height = matrix[0].length;
        tiles = new StandardTile[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Width 7: tile (2, 3) gets id 2 + 3 * 7 = 23, and the free tile gets 49.
                tiles[x][y] = new StandardTile(x + y * width, matrix[x][y]);
            }
        }
        freeTile = new StandardTile(width * height, free);
        for (Position pos : unmovable) {
            tileAt(pos).setMovable(false);
        }
        playerObjectives.clear();
        for (int i = 0; i < players.length; i++) {
            tileAt(players[i]).addPlayer(i);
            playerObjectives.put(i, new TreeSet<Integer>());
        }
        for (int i = 0; i < objectives.length; i++) {
            tileAt(objectives[i]).addObjective(i);
            // With no players, objectives are placed but owned by nobody, which also avoids a
            // modulo by zero.
            if (players.length > 0) {
                // Three players: objective 4 goes to player 4 % 3 = 1.
                playerObjectives.get(i % players.length).add(i);
            }
        }

        fire(new LufBoardEvent.NewBoard(width, height));
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                fireNewTile(tiles[x][y], x, y, false);
            }
        }
        // The free tile is reported at (width, height), a place outside the board, with the free
        // flag set.
        fireNewTile(freeTile, width, height, true);
    }

    private void fireNewTile(StandardTile tile, int x, int y, boolean free) {
        fire(new LufBoardEvent.NewTile(tile.getId(), x, y, toArray(tile.getObjectives()), toArray(tile.getPlayers()),
                                       tile.getType(), free, tile.isMovable()));
    }

    private static int[] toArray(Collection<Integer> ids) {
        return ArrayTools.primitive(ids.toArray(new Integer[0]));
    }

    public void setPlayerObjectives(int player, Collection<Integer> objectives) {
        playerObjectives.put(player, new TreeSet<>(objectives));
    }

    /**
     * @return the objectives the player has not collected yet
     */
    public Set<Integer> getPlayerObjectives(int player) {
        // For an id with no entry the map gives null, which the TreeSet constructor rejects with a
        // NullPointerException.
        return new TreeSet<>(playerObjectives.get(player));
    }

    public HashMap<Integer, Set<Integer>> getPlayerObjectives() {
        HashMap<Integer, Set<Integer>> res = new HashMap<>();
        for (Map.Entry<Integer, Set<Integer>> entry : playerObjectives.entrySet()) {
            res.put(entry.getKey(), new TreeSet<>(entry.getValue()));
        }
        return res;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the board's own tile, not a copy.
     */
    public Tile getTile(int x, int y) {
        return tiles[x][y];
    }

    public Tile getFreeTile() {
        return freeTile;
    }

    private StandardTile tileAt(Position pos) {
        return tiles[pos.x][pos.y];
    }

    private boolean isOnBoard(Position pos) {
        return pos != null && pos.x >= 0 && pos.y >= 0 && pos.x < width && pos.y < height;
    }

    /**
     * @return where the player stands, or null if it is not on the board
     */
    public Position getPlayerPosition(int id) {
        return find(id, true);
    }

    /**
     * @return where the objective lies, or null if it is on the free tile or collected
     */
    public Position getObjectivePosition(int id) {
        return find(id, false);
    }

    /**
     * Scans board tiles only, so an id on the free tile or nowhere gives null.
     */
    private Position find(int id, boolean player) {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                Tile tile = tiles[x][y];
                if ((player ? tile.getPlayers() : tile.getObjectives()).contains(id)) {
                    return Position.create(x, y);
                }
            }
        }
        return null;
    }

    /**
     * The places of the line a move shifts, starting at the edge where the tile is inserted.
     */
    private Position[] line(TileMove move) {
        // mx and my give the shift direction. mx > 0 inserts at column 0 and pushes right.
        BoardEdge edge = move.boardEdge;
        int length = edge.mx != 0 ? width : height;
        // Width 7, mx = 1, position 3: the line is (0,3), (1,3) … (6,3).
        int x = edge.mx > 0 ? 0 : edge.mx < 0 ? width - 1 : move.position;
        int y = edge.my > 0 ? 0 : edge.my < 0 ? height - 1 : move.position;
        Position[] res = new Position[length];
        for (int i = 0; i < length; i++) {
            res[i] = Position.create(x + i * edge.mx, y + i * edge.my);
        }
        return res;
    }

    /**
     * A move is legal if its line lies on the board and holds no unmovable tile, and the free
     * tile can be turned to its orientation.
     */
    public boolean isMoveLegal(TileMove move) {
        // A horizontal shift picks a row, so position is checked against height, and a vertical
        // one against width.
        if (move.orientation == null || move.position < 0
            || move.position >= (move.boardEdge.mx != 0 ? height : width)
            || !Arrays.asList(TileTools.getTrace(freeTile.getType())).contains(move.orientation)) {
            return false;
        }
        // One unmovable tile anywhere on the line blocks the move.
        for (Position pos : line(move)) {
            if (!tileAt(pos).isMovable()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Inserts the free tile: the line shifts by one, the tile pushed out becomes the free tile
     * and keeps its objectives, its players land on the inserted tile.
     *
     * @throws IllegalMoveException if the move is not legal
     */
    public void insertTile(TileMove move) {
        if (!isMoveLegal(move)) {
            throw new IllegalMoveException("Illegal tile move " + move);
        }
        Position[] line = line(move);
        int last = line.length - 1;
        StandardTile inserted = freeTile;
        StandardTile pushed = tileAt(line[last]);

        // Rotation is taken from the old type before setType overwrites it.
        int rotations = TileTools.calculateRotation(inserted.getType(), move.orientation);
        inserted.setType(move.orientation);
        fire(new LufBoardEvent.InsertFreeTile(inserted.getId(), rotations, line[0], move.boardEdge));

        // Walks back from the far end so each tile is read before its place is overwritten. Length
        // 7 moves line[5] to line[6] first and line[0] to line[1] last.
        for (int i = last; i > 0; i--) {
            StandardTile tile = tileAt(line[i - 1]);
            tiles[line[i].x][line[i].y] = tile;
            fire(new LufBoardEvent.MoveTile(tile.getId(), line[i]));
        }
        tiles[line[0].x][line[0].y] = inserted;
        // The pushed tile leaves the board with its objectives.
        freeTile = pushed;
        fire(new LufBoardEvent.MakeTileFree(pushed.getId(), line[last], opposite(move.boardEdge)));

        // Players on the pushed tile stay on the board by landing on the inserted tile; their
        // events follow MakeTileFree.
        Set<Integer> carried = pushed.removePlayers();
        inserted.addPlayers(carried);
        for (int id : carried) {
            fire(new LufBoardEvent.MovePlayer(id, inserted.getId(), line[0]));
        }
    }

    private static BoardEdge opposite(BoardEdge edge) {
        for (BoardEdge other : BoardEdge.values()) {
            if (other.mx == -edge.mx && other.my == -edge.my) {
                return other;
            }
        }
        // Reached only if BoardEdge holds no edge with the reversed direction.
        throw new AssertionError(edge);
    }

    /**
     * Walks the player to target along connected paths.
     *
     * @throws IllegalMoveException if the target can't be reached
     */
    public void movePlayer(int id, Position target) {
        Position start = getPlayerPosition(id);
        // An unknown player gives a null start, which findPath turns into null and so into the
        // exception below.
        Position[] path = findPath(start, target);
        if (path == null) {
            throw new IllegalMoveException("Player " + id + " can't reach " + target + " from " + start);
        }
        // Staying put is legal (a path of one place) and still fires MovePlayer.
        if (!target.equals(start)) {
            tileAt(start).removePlayer(id);
            tileAt(target).addPlayer(id);
        }
        fire(new LufBoardEvent.MovePlayer(id, tileAt(target).getId(), target, path));
    }

    public boolean isReachable(Position from, Position to) {
        return findPath(from, to) != null;
    }

    /**
     * @return the shortest walk from start to target, start first, or null if there is none
     */
    private Position[] findPath(Position start, Position target) {
        if (!isOnBoard(start) || !isOnBoard(target)) {
            return null;
        }
        // parents also serves as the visited set. start maps to null, which ends the walk back.
        final HashMap<Position, Position> parents = new HashMap<>();
        parents.put(start, null);
        BreadthFirstIter<Position> it = new BreadthFirstIter<>(start, new BreadthFirstIter.Expand<Position>() {
            @Override
            public List<Position> expand(Position node) {
                List<Position> res = new ArrayList<>();
                for (Position next : neighbours(node)) {
                    // containsKey rather than get, because start's value is null.
                    if (!parents.containsKey(next)) {
                        parents.put(next, node);
                        res.add(next);
                    }
                }
                return res;
            }
        });
        while (it.hasNext()) {
            if (it.next().equals(target)) {
                ArrayList<Position> path = new ArrayList<>();
                for (Position pos = target; pos != null; pos = parents.get(pos)) {
                    path.add(pos);
                }
                // Breadth first order makes this a shortest path in steps.
                Collections.reverse(path);
                return path.toArray(new Position[0]);
            }
        }
        return null;
    }

    /**
     * @return the places next to pos whose facing exits connect with those of pos
     */
    private List<Position> neighbours(Position pos) {
        int x = pos.x;
        int y = pos.y;
        TileType type = tiles[x][y].getType();
        List<Position> res = new ArrayList<>();
        // Both facing exits are needed: this tile's left and the neighbour's right.
        if (x > 0 && TileTools.hasExitLeft(type) && TileTools.hasExitRight(tiles[x - 1][y].getType())) {
            res.add(Position.create(x - 1, y));
        }
        if (x < width - 1 && TileTools.hasExitRight(type) && TileTools.hasExitLeft(tiles[x + 1][y].getType())) {
            res.add(Position.create(x + 1, y));
        }
        if (y > 0 && TileTools.hasExitTop(type) && TileTools.hasExitBottom(tiles[x][y - 1].getType())) {
            res.add(Position.create(x, y - 1));
        }
        if (y < height - 1 && TileTools.hasExitBottom(type) && TileTools.hasExitTop(tiles[x][y + 1].getType())) {
            res.add(Position.create(x, y + 1));
        }
        return res;
    }

    /**
     * Collects the player's own objectives that lie on its tile.
     *
     * @return the objectives collected
     */
    public Set<Integer> collectObjectives(int playerId) {
        Set<Integer> res = new TreeSet<>();
        Position pos = getPlayerPosition(playerId);
        // A player off the board collects nothing.
        if (pos != null) {
            res.addAll(tileAt(pos).getObjectives());
            // Only the player's own uncollected objectives are taken.
            res.retainAll(playerObjectives.get(playerId));
        }
        collectObjectives(playerId, res);
        return res;
    }

    /**
     * Takes the given objectives from the player's tile, as another board collected them.
     */
    public void collectObjectives(int playerId, Collection<Integer> objectives) {
        // Returning here also keeps tileAt from seeing a null position when there is nothing to
        // collect.
        if (objectives.isEmpty()) {
            return;
        }
        // The player must be on the board here, or tileAt gets null.
        StandardTile tile = tileAt(getPlayerPosition(playerId));
        for (int id : objectives) {
            tile.removeObjective(id);
        }
        playerObjectives.get(playerId).removeAll(objectives);
        fire(new LufBoardEvent.CollectObjectives(playerId, tile.getId(), toArray(objectives)));
    }

    public void removePlayer(int id) {
        Position pos = getPlayerPosition(id);
        if (pos != null) {
            tileAt(pos).removePlayer(id);
        }
        // Fires even when the player was not on the board.
        fire(new LufBoardEvent.KillPlayer(id));
    }

    /**
     * @return a deep copy of this board, without the visitors
     */
    public LufBoard copy() {
        // The copy has no visitors, so changes to it fire no events.
        LufBoard res = new LufBoard(width, height);
        res.tiles = new StandardTile[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                res.tiles[x][y] = tiles[x][y].copy();
            }
        }
        res.freeTile = freeTile.copy();
        // getPlayerObjectives copies each set, so the boards share none.
        res.playerObjectives = getPlayerObjectives();
        return res;
    }
}
