/*
 * Builds boards from a map file and from the debug builder and checks their tiles, fixed tiles,
 * players and objectives. Malformed map files, and a map asked for more players than it holds,
 * must make build throw a RuntimeException. The debug board is compared drawn as box characters,
 * one row of seven per line.
 */
package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import core.LufBoard;
import core.Position;
import core.TileType;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Test;

public class BoardBuildersTest {

    @Test
    public void theExampleMapIsReadAsItIsDrawn() {
        // getTile takes x then y, so (3,1) is column 3 of row 1.
        LufBoard board = new FileBoardBuilder("maps/example.map").setNumPlayers(2).build();
        assertEquals(5, board.getWidth());
        assertEquals(5, board.getHeight());
        assertEquals(TileType.LTRB, board.getFreeTile().getType());
        assertEquals(TileType.RB, board.getTile(0, 0).getType());
        assertFalse(board.getTile(0, 0).isMovable());
        assertEquals(TileType.LB, board.getTile(3, 1).getType());
        assertTrue(board.getTile(3, 1).isMovable());
        assertEquals(TileType.LTB, board.getTile(4, 2).getType());
        assertEquals(Position.create(4, 4), board.getPlayerPosition(1));
        // Player 0 holds objectives 0 to 2 and player 1 holds 3 to 5, six in all.
        assertEquals(Set.of(0, 1, 2), board.getPlayerObjectives(0));
        assertEquals(Set.of(3, 4, 5), board.getPlayerObjectives(1));
        assertEquals(Position.create(2, 1), board.getObjectivePosition(4));
    }

    @Test
    public void malformedMapsAreRefused() throws Exception {
        // One temporary file is rewritten for each bad map.
        File map = File.createTempFile("bad", ".map");
        map.deleteOnExit();
        String[] maps = {"2\n2\n1\n0,0\n0,1\n╬\n╬╬\n╬\n",      // a short row
                         "2\n2\n1\n0,0,1\n0,1\n╬\n╬╬\n╬╬\n",   // an odd position list
                         "2\n2\n1\n0,0\n0,1\n╬\n╬╬\n"};        // ends early
        for (String text : maps) {
            Files.write(map.toPath(), text.getBytes("UTF-8"));
            try {
                new FileBoardBuilder(map.getPath()).build();
                fail(text);
            } catch (RuntimeException expected) {
            }
        }
        try {
            new FileBoardBuilder("maps/example.map").setNumPlayers(3).build();
            fail("three players on a map for two");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void theDebugBoardIsTheRecursivePattern() {
        LufBoard board = new DebugBoardBuilder().setWidth(7).setHeight(7).setNumPlayers(2).build();
        StringBuilder drawn = new StringBuilder();
        for (int y = 0; y < 7; y++) {
            for (int x = 0; x < 7; x++) {
                // TileTools.toCharacter draws a tile from both its type and whether it can move.
                drawn.append(tools.TileTools.toCharacter(board.getTile(x, y).getType(), board.getTile(x, y).isMovable()));
            }
            drawn.append('\n');
        }
        // Lines along rows and columns 0, 3 and 6 meet in the cross at (3,3) and frame four small
        // rings of four corner tiles each.
        assertEquals("╔══╦══╗\n║╔╗║╔╗║\n║╚╝║╚╝║\n╠══╋══╣\n║╔╗║╔╗║\n║╚╝║╚╝║\n╚══╩══╝\n", drawn.toString());
        assertEquals(Position.create(6, 0), board.getPlayerPosition(1));
        // Objective 1 sits on the centre cross and belongs to player 1 alone.
        assertEquals(Position.create(3, 3), board.getObjectivePosition(1));
        assertEquals(Set.of(1), board.getPlayerObjectives(1));
    }

    @Test
    public void theDebugBoardAtItsDefaultSizeHasATypeOnEveryTile() {
        // Without setWidth or setHeight the builder picks its own size, and every tile it places
        // must still have a type.
        LufBoard board = new DebugBoardBuilder().setNumPlayers(2).build();
        for (int x = 0; x < board.getWidth(); x++) {
            for (int y = 0; y < board.getHeight(); y++) {
                assertNotNull(x + ", " + y, board.getTile(x, y).getType());
            }
        }
    }
}
