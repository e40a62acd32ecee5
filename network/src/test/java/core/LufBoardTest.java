/*
 * Drives a three-by-three board through tile inserts, player walks, objective collection, copying
 * and player removal, and checks both the resulting state and the events the board reports. setUp
 * installs a visitor that appends each event's text to a shared list, then clears that list once
 * the board is built, so each test sees only the events its own calls caused. On this board tile
 * ids follow y * 3 + x, so tile 5 starts at (2,1) and tile 8 at (2,2), and the free tile gets id
 * 9.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import exceptions.IllegalMoveException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

public class LufBoardTest {

    /**
     * Holds the text of every reported event in order; setUp clears it, and so do tests between
     * phases.
     */
    private final List<String> events = new ArrayList<>();
    private LufBoard board;

    /**
     * A ring of paths around a blank centre, the free tile is TB:
     * <pre>
     * ╔═╗
     * ║╳║
     * ╚═╝
     * </pre>
     * Player 0 stands at (2,1) on objective 0, player 1 at (0,0); objective 1 (player 1's) lies at (2,2)
     * beside objective 2 (player 0's).
     */
    @Before
    public void setUp() {
        board = new LufBoard(3, 3);
        // The dynamic proxy answers every visitor method the same way, adding its first argument's
        // text to events, so the test needs no list of the visitor's methods.
        board.addVisitor((LufBoardEvent.Visitor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LufBoardEvent.Visitor.class}, (proxy, method, args) -> events.add(args[0].toString())));
        // Indexed as matrix[x][y]: each inner array is one column from top to bottom, which is why
        // the top row of the drawing reads RB, LR, LB.
        TileType[][] matrix = {
            {TileType.RB, TileType.TB, TileType.TR},
            {TileType.LR, TileType.BLANK, TileType.LR},
            {TileType.LB, TileType.TB, TileType.LT}};
        // Three objective positions, two player positions and no fixed tiles; objectives 1 and 2
        // share the tile at (2,2).
        board.setBoard(matrix, TileType.TB, new Position[]{new Position(2, 1), new Position(2, 2), new Position(2, 2)},
                       new Position[]{new Position(2, 1), new Position(0, 0)}, new Position[0]);
        board.setPlayerObjectives(0, Arrays.asList(0, 2));
        board.setPlayerObjectives(1, Arrays.asList(1));
        assertEquals("NewBoard{width=3, height=3}", events.get(0));
        // One NewBoard, nine board tiles and the free tile make eleven events, the last placing
        // the free tile just past the far corner.
        assertEquals(11, events.size());
        assertTrue(events.get(10), events.get(10).startsWith("NewTile{id=9, x=3, y=3, type=TB, objectives=[], "
                                                              + "players=[], isFree=true"));
        events.clear();
    }

    @Test
    public void insertShiftsTheLinePushesOutATileAndCarriesItsPlayer() {
        // Row 1 shifts right: the blank tile 4 moves to (2,1), tile 3 moves to (1,1) and tile 5
        // leaves at the right edge. Player 0 stood on tile 5 and reappears on the inserted tile at
        // the other end of the row.
        board.insertTile(TileMove.left(1, TileType.LR));

        // Tiles move starting next to the one pushed out, and the player moves only after that
        // tile has become free.
        assertEquals(Arrays.asList(
                "InsertFreeTile{id=9, rotations=1, pos=(0,1), edge=LEFT}",
                "MoveTile{id=4, pos=(2,1)}",
                "MoveTile{id=3, pos=(1,1)}",
                "MakeTileFree{id=5, pos=(2,1), edge=RIGHT}",
                "MovePlayer{id=0, tileId=9, pos=(0,1), path=null}"), events);
        assertEquals(TileType.LR, board.getTile(0, 1).getType());
        assertEquals(TileType.BLANK, board.getTile(2, 1).getType());
        assertEquals(TileType.TB, board.getFreeTile().getType());
        assertEquals(new Position(0, 1), board.getPlayerPosition(0));
        // the objective rides its tile off the board
        assertNull(board.getObjectivePosition(0));
        assertEquals(new TreeSet<>(Arrays.asList(0)), board.getFreeTile().getObjectives());

        events.clear();
        // Column 2 shifts up: tile 5 comes back at (2,2), tile 4 goes to (2,0), tile 8 with
        // objective 1 goes to (2,1), and tile 2 leaves at the top. The two MoveTile events sit
        // between the insert and MakeTileFree.
        board.insertTile(TileMove.bottom(2, TileType.LR));
        assertEquals("InsertFreeTile{id=5, rotations=1, pos=(2,2), edge=BOTTOM}", events.get(0));
        assertEquals("MakeTileFree{id=2, pos=(2,0), edge=TOP}", events.get(3));
        assertEquals(new Position(2, 1), board.getObjectivePosition(1));
    }

    @Test
    public void illegalInsertsAreRefusedAndLeaveTheBoardAlone() {
        // LT is a corner and no turn of the free straight tile TB, so it is refused even on a
        // movable column; column 3 lies outside a board three wide.
        assertFalse(board.isMoveLegal(TileMove.top(1, TileType.LT)));
        assertFalse(board.isMoveLegal(TileMove.top(3, TileType.TB)));
        assertFalse(board.isMoveLegal(TileMove.top(1, TileType.fromByte((byte) 99))));
        // On this two-by-two board the tile at (1,0) is fixed, so row 0 and column 1, which both
        // hold it, cannot shift, while row 1 can.
        LufBoard fixed = new LufBoard(2, 2);
        fixed.setBoard(new TileType[][]{{TileType.LR, TileType.LR}, {TileType.LR, TileType.LR}}, TileType.LR,
                       new Position[0], new Position[0], new Position[]{new Position(1, 0)});
        assertFalse(fixed.isMoveLegal(TileMove.right(0, TileType.LR)));
        assertFalse(fixed.isMoveLegal(TileMove.top(1, TileType.LR)));
        assertTrue(fixed.isMoveLegal(TileMove.left(1, TileType.TB)));

        // Both moves must throw IllegalMoveException, one for its type and one for its negative
        // row, and neither may report an event or change the free tile.
        for (TileMove move : new TileMove[]{TileMove.top(1, TileType.LT), TileMove.left(-1, TileType.TB)}) {
            try {
                board.insertTile(move);
                fail("inserted " + move);
            } catch (IllegalMoveException expected) {
            }
        }
        assertTrue(events.isEmpty());
        assertEquals(TileType.TB, board.getFreeTile().getType());
    }

    @Test
    public void playersWalkOnlyAlongConnectedExits() {
        // Player 1 goes along the top of the ring from (0,0) to (2,0), then down to (2,1); the
        // reported path includes the starting tile.
        board.movePlayer(1, new Position(2, 1));
        assertEquals(Arrays.asList("MovePlayer{id=1, tileId=5, pos=(2,1), path=[(0,0), (1,0), (2,0), (2,1)]}"),
                     events);
        assertEquals(new Position(2, 1), board.getPlayerPosition(1));

        // The blank centre has no exits and (3,0) lies off the board, so neither can be reached.
        assertFalse(board.isReachable(new Position(0, 0), new Position(1, 1)));
        assertFalse(board.isReachable(new Position(0, 0), new Position(3, 0)));
        try {
            board.movePlayer(1, new Position(1, 1));
            fail("walked onto the blank tile");
        } catch (IllegalMoveException expected) {
        }
        // a straight tile turned across the ring cuts it: its exits no longer face the neighbours
        board.insertTile(TileMove.top(0, TileType.LR));
        // Column 0 shifts down, so the corner RB lands at (0,1) with exits right, into the blank,
        // and bottom, while the LR above it has no bottom exit; (0,0) still joins (1,0) through
        // its right exit.
        assertFalse(board.isReachable(new Position(1, 0), new Position(0, 1)));
        assertTrue(board.isReachable(new Position(0, 0), new Position(1, 0)));
    }

    @Test
    public void playersCollectOnlyTheirOwnObjectives() {
        // Player 0 steps from the TB tile at (2,1) through its bottom exit onto (2,2), which holds
        // objectives 1 and 2.
        board.movePlayer(0, new Position(2, 2));
        events.clear();

        // Of the two objectives on the tile only 2 belongs to player 0, so objective 1 stays put;
        // a second call finds nothing and reports no event.
        assertEquals(new TreeSet<>(Arrays.asList(2)), board.collectObjectives(0));
        assertEquals(Arrays.asList("CollectObjectives{playerId=0, tileId=8, objectives=[2]}"), events);
        assertEquals(new TreeSet<>(Arrays.asList(0)), board.getPlayerObjectives(0));
        assertEquals(new Position(2, 2), board.getObjectivePosition(1));
        assertNull(board.getObjectivePosition(2));
        assertTrue(board.collectObjectives(0).isEmpty());
        assertEquals(1, events.size());

        // another board is told what was collected
        board.movePlayer(1, new Position(2, 2));
        // Removes objective 1 from player 1's list and from the board.
        board.collectObjectives(1, new TreeSet<>(Arrays.asList(1)));
        assertTrue(board.getPlayerObjectives(1).isEmpty());
        assertNull(board.getObjectivePosition(1));
    }

    @Test
    public void copiesAreDeepAndKickedPlayersLeaveTheBoard() {
        // Changes to the copy report no events here and leave the original's player, free tile and
        // objectives as they were.
        LufBoard copy = board.copy();
        copy.insertTile(TileMove.left(1, TileType.LR));
        copy.collectObjectives(0);
        assertTrue(events.isEmpty());
        assertEquals(new Position(2, 1), board.getPlayerPosition(0));
        assertEquals(TileType.TB, board.getFreeTile().getType());
        assertEquals(new TreeSet<>(Arrays.asList(0, 2)), board.getPlayerObjectives(0));

        // Removing a player clears its position and its place on tile (0,0) but keeps its entry in
        // the objectives map.
        board.removePlayer(1);
        assertEquals(Arrays.asList("KillPlayer{id=1}"), events);
        assertNull(board.getPlayerPosition(1));
        assertArrayEquals(new Integer[0], board.getTile(0, 0).getPlayers().toArray(new Integer[0]));
        Set<Integer> objectives = board.getPlayerObjectives().get(1);
        assertEquals(new TreeSet<>(Arrays.asList(1)), objectives);
    }
}
