/*
 * Move message for one player. It carries a tile insertion (board edge, row or column index and
 * inserted tile type), the player's target position, and any objectives collected, grouped by
 * player. create packs a TileMove into compact fields, write and parseMessage use the same field
 * order, and getTileMove and getPlayerMove unpack the fields again.
 */
package network;

import core.BoardEdge;
import core.Position;
import core.TileMove;
import core.TileType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class MessageMove implements Message {

	private int player;
	/**
	 * Two bit flags: bit 1 is set for LEFT or RIGHT and bit 2 for LEFT or TOP, so LEFT is 3, RIGHT
	 * 1, TOP 2 and BOTTOM 0.
	 */
	private byte edgeAndDir;
	private int pos;
	private byte tileType;
	private int moveX;
	private int moveY;
	/**
	 * Maps player id to collected objective ids. HashMap iteration order decides the order in
	 * which entries are written, while each id set is a TreeSet written in ascending order.
	 */
	private HashMap<Integer, Set<Integer>> collectionEvents = new HashMap<Integer, Set<Integer>>();

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.write(NetworkConstants.MSG_MOVE);
		out.writeInt(player);
		out.write(edgeAndDir);
		out.writeInt(pos);
		out.write(tileType);
		out.writeInt(moveX);
		out.writeInt(moveY);
		out.writeInt(collectionEvents.size());
		for (Map.Entry<Integer,Set<Integer>> entry: collectionEvents.entrySet()) {
			out.writeInt(entry.getKey());
			out.writeInt(entry.getValue().size());
			for (Integer objective: entry.getValue()) {
				out.writeInt(objective);
			}
		}
	}

	private MessageMove parseMessage(DataInputStream in) throws IOException {
		player = in.readInt();
		edgeAndDir = in.readByte();
		pos = in.readInt();
		tileType = in.readByte();
		moveX = in.readInt();
		moveY = in.readInt();
		// Cleared so the map holds exactly the entries read.
		collectionEvents.clear();
		int numEvents = in.readInt();
		while (numEvents-- > 0) {
			int playerId = in.readInt();
			int numObjectives = in.readInt();
			Set<Integer> objectives = new TreeSet<Integer>();
			while (numObjectives-- > 0) {
				objectives.add(in.readInt());
			}
			collectionEvents.put(playerId, objectives);
		}
		return this;
	}

	public static MessageMove parse(DataInputStream in) throws IOException {
		return new MessageMove().parseMessage(in);
	}

	public static MessageMove create(TileMove move, int player, Position pos) {
		MessageMove res = new MessageMove();
		res.player = player;
		// Any edge other than LEFT, RIGHT or TOP leaves both bits clear and decodes as bottom.
		res.edgeAndDir = 0;
		if ((move.boardEdge == BoardEdge.LEFT) || (move.boardEdge == BoardEdge.RIGHT)) {
			res.edgeAndDir |= NetworkConstants.MOVE_TYPE_HOR_OR_VERT;
		}
		if ((move.boardEdge == BoardEdge.LEFT) || (move.boardEdge == BoardEdge.TOP)) {
			res.edgeAndDir |= NetworkConstants.MOVE_TYPE_LR_OR_UD;
		}
		res.pos = move.position;
		res.tileType = move.orientation.toByte();
		res.moveX = pos.x;
		res.moveY = pos.y;
		return res;
	}

	public void clearCollectionEvents() {
		collectionEvents.clear();
	}

	/**
	 * Creates the set for a player on first use; repeated objectives collapse because it is a set.
	 */
	public void addCollectionEvent(int playerId, int objective) {
		Integer key = playerId;
		if (!collectionEvents.containsKey(key)) {
			collectionEvents.put(key, new TreeSet<Integer>());
		}
		collectionEvents.get(key).add(objective);
	}

	/**
	 * Returns the live map, so changes made by callers appear in later writes.
	 */
	public HashMap<Integer, Set<Integer>> getCollectionEvents() {
		return collectionEvents;
	}

	public void addCollectionEvents(int playerId, Collection<Integer> objective) {
		Integer key = playerId;
		if (!collectionEvents.containsKey(key)) {
			collectionEvents.put(key, new TreeSet<Integer>());
		}
		collectionEvents.get(key).addAll(objective);
	}

	public TileMove getTileMove() {
		// Decodes edgeAndDir: with bit 1 set, bit 2 picks left over right; without bit 1, bit 2
		// picks top over bottom. So value 3 gives left and 0 gives bottom.
		if ((edgeAndDir & NetworkConstants.MOVE_TYPE_HOR_OR_VERT) != 0) {
			if ((edgeAndDir & NetworkConstants.MOVE_TYPE_LR_OR_UD) != 0) {
				return TileMove.left(pos, TileType.fromByte(tileType));
			} else {
				return TileMove.right(pos, TileType.fromByte(tileType));
			}
		}
		if ((edgeAndDir & NetworkConstants.MOVE_TYPE_LR_OR_UD) != 0) {
			return TileMove.top(pos, TileType.fromByte(tileType));
		} else {
			return TileMove.bottom(pos, TileType.fromByte(tileType));
		}
	}

	public Position getPlayerMove() {
		return Position.create(moveX, moveY);
	}

	public int getPlayer() {
		return player;
	}

	@Override
	public String toString() {
		return "MessageMove={" + getTileMove() + " | " + getPlayerMove() + "}";
	}

}
