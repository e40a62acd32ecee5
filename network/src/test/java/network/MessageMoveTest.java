/*
 * Writes a move message to bytes and reads it back through MessageFactory, checking that the tile
 * move, the player's target and the collection events survive, once for each of the four edges. It
 * then checks that every tile type comes back unchanged from its byte form.
 */
package network;

import static org.junit.Assert.assertEquals;

import core.Position;
import core.TileMove;
import core.TileType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class MessageMoveTest {

    @Test
    public void everyEdgeAndTileTypeCrossesTheWire() throws Exception {
        TileMove[] moves = {TileMove.left(1, TileType.LT), TileMove.right(2, TileType.TRB),
                            TileMove.top(3, TileType.LR), TileMove.bottom(0, TileType.LTRB)};
        for (TileMove move : moves) {
            MessageMove msg = MessageMove.create(move, 1, Position.create(4, 5));
            // The collection events go into each message so that the final comparison covers them
            // as well.
            msg.addCollectionEvents(1, Arrays.asList(7, 8));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            msg.write(new DataOutputStream(bytes));

            MessageMove read = (MessageMove) MessageFactory.read(
                    new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
            assertEquals(move.toString(), read.getTileMove().toString());
            assertEquals(Position.create(4, 5), read.getPlayerMove());
            assertEquals(msg.getCollectionEvents(), read.getCollectionEvents());
        }
        // Runs over every TileType constant, not only those used in the moves above.
        for (TileType type : TileType.values()) {
            assertEquals(type, TileType.fromByte(type.toByte()));
        }
    }
}
