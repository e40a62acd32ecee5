/*
 * Game-start message describing a full board: its dimensions, tile types as bytes, the free tile,
 * position lists for unmovable tiles, objectives and players, the receiving player's id and that
 * player's objective ids. fromBoard flattens a LufBoard into these fields, write serializes them
 * after the type byte, parse reads them back in the same order, and createBoard rebuilds a
 * LufBoard from them. write and parseMessage must stay in step field by field, since the stream
 * carries no field markers.
 */
package network;

import core.LufBoard;
import core.LufBoardEvent;
import core.Position;
import core.TileType;

import interfaces.Tile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class MessageGameStart implements Message {

	private int width;
	private int height;
	/**
	 * Row-major by width: tile (x, y) is at x + y * width, so on a 4-wide board (1, 2) is at index
	 * 9.
	 */
	private byte[] tiles;
	private byte freeTile;
	/**
	 * Position lists are written as a count followed by x, y int pairs; all three must be non-null
	 * before write is called.
	 */
	private Position[] unmoveable;
	private Position[] objectives;
	private Position[] players;
	private int playerId;
	/**
	 * Objective ids of the receiving player, kept in a TreeSet so they are unique and written in
	 * ascending order.
	 */
	private Set<Integer> playerObjectives = new TreeSet<Integer>();

	@Override
	public void write(DataOutputStream out) throws IOException {

		out.writeByte(NetworkConstants.MSG_GAME_START);
		out.writeInt(getWidth());
		out.writeInt(getHeight());
		// The assertion only runs with assertions enabled; the loop writes whatever length the
		// array has, while parse expects exactly width * height bytes.
		assert (getTiles().length == getWidth() * getHeight());
		for (int i = 0; i < getTiles().length; i++) {
			out.writeByte(getTiles()[i]);
		}
		out.writeByte(getFreeTile());
		writePositions(getUnmoveable(), out);
		writePositions(getObjectives(), out);
		writePositions(getPlayers(), out);
		out.writeInt(getPlayerId());

		out.writeInt(playerObjectives.size());
		for (Integer obj : playerObjectives) {
			out.writeInt(obj);
		}
	}

	/**
	 * Shared by write for all three position lists, which keeps their encoding identical.
	 */
	private void writePositions(Position[] pos, DataOutputStream out) throws IOException {
		out.writeInt(pos.length);
		for (int i = 0; i < pos.length; i++) {
			out.writeInt(pos[i].x);
			out.writeInt(pos[i].y);
		}
	}

	private MessageGameStart parseMessage(DataInputStream in) throws IOException {
		setWidth(in.readInt());
		setHeight(in.readInt());
		// The tile count is derived from the dimensions just read, so width and height must
		// precede the tiles on the stream.
		setTiles(new byte[getWidth() * getHeight()]);
		for (int i = 0; i < getTiles().length; i++) {
			this.getTiles()[i] = in.readByte();
		}
		freeTile = in.readByte();
		this.unmoveable = readPositions(in);
		this.objectives = readPositions(in);
		this.players = readPositions(in);
		playerId = in.readInt();
		int len = in.readInt();
		// No clear is needed here, because parse always runs on a fresh instance whose set starts
		// empty.
		for (int i = 0; i < len; i++) {
			playerObjectives.add(in.readInt());
		}
		return this;
	}

	private Position[] readPositions(DataInputStream in) throws IOException {
		int len = in.readInt();
		// Checked only when assertions are enabled; otherwise the array is sized from the stream
		// value as it is.
		assert (len < 100000);
		Position[] res = new Position[len];
		for (int i = 0; i < len; i++) {
			res[i] = new Position(in.readInt(), in.readInt());
		}
		return res;
	}

	public static MessageGameStart parse(DataInputStream in) throws IOException {
		return new MessageGameStart().parseMessage(in);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final MessageGameStart other = (MessageGameStart) obj;
		if (this.getWidth() != other.getWidth()) {
			return false;
		}
		if (this.getHeight() != other.getHeight()) {
			return false;
		}
		// Tiles are compared by content and the position arrays element by element, so two
		// separately parsed copies of the same bytes compare equal.
		if (!Arrays.equals(this.tiles, other.tiles)) {
			return false;
		}
		if (this.getFreeTile() != other.getFreeTile()) {
			return false;
		}
		if (!Arrays.deepEquals(this.unmoveable, other.unmoveable)) {
			return false;
		}
		if (!Arrays.deepEquals(this.objectives, other.objectives)) {
			return false;
		}
		if (!Arrays.deepEquals(this.players, other.players)) {
			return false;
		}
		if (this.getPlayerId() != other.getPlayerId()) {
			return false;
		}
		if (!this.playerObjectives.equals(other.playerObjectives)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Mixes the same fields as equals, so equal messages hash alike.
		int hash = 7;
		hash = 31 * hash + this.getWidth();
		hash = 31 * hash + this.getHeight();
		hash = 31 * hash + Arrays.hashCode(this.getTiles());
		hash = 31 * hash + this.getFreeTile();
		hash = 31 * hash + Arrays.deepHashCode(this.getUnmoveable());
		hash = 31 * hash + Arrays.deepHashCode(this.getObjectives());
		hash = 31 * hash + Arrays.deepHashCode(this.getPlayers());
		hash = 31 * hash + this.getPlayerId();
		hash = 31 * hash + this.getPlayerObjectives().hashCode();
		return hash;
	}

	/**
	 * Fills the geometry, tiles, free tile and the three position lists; playerId stays 0 and
	 * playerObjectives stays empty until they are set separately.
	 */
	public static MessageGameStart fromBoard(LufBoard board) {
		MessageGameStart msg = new MessageGameStart();
		msg.width = board.getWidth();
		msg.height = board.getHeight();
		msg.tiles = new byte[msg.getWidth() * msg.getHeight()];
		for (int x = 0; x < msg.getWidth(); x++) {
			for (int y = 0; y < msg.getHeight(); y++) {
				msg.tiles[x + y * msg.getWidth()] = board.getTile(x, y).getType().toByte();
			}
		}
		msg.freeTile = board.getFreeTile().getType().toByte();

		// Collect the positions of unmovable tiles, and of objectives and
		// players ordered by their id
		ArrayList<Position> unmovablePositions = new ArrayList<Position>();
		// The TreeMaps key positions by id, so the value arrays come out in ascending id order; a
		// put for an id already seen replaces its earlier position.
		TreeMap<Integer, Position> objectivePositions = new TreeMap<Integer, Position>();
		TreeMap<Integer, Position> playerPositions = new TreeMap<Integer, Position>();
		for (int x = 0; x < msg.getWidth(); x++) {
			for (int y = 0; y < msg.getHeight(); y++) {
				Tile tile = board.getTile(x, y);
				if (!tile.isMovable()) {
					unmovablePositions.add(new Position(x, y));
				}
				for (Integer id : tile.getPlayers()) {
					playerPositions.put(id, new Position(x, y));
				}
				for (Integer id : tile.getObjectives()) {
					objectivePositions.put(id, new Position(x, y));
				}
			}
		}
		// Unmovable positions are in scan order, x outer and y inner, so on a 2x2 board (0,1)
		// comes before (1,0).
		msg.unmoveable = unmovablePositions.toArray(new Position[0]);
		msg.objectives = objectivePositions.values().toArray(new Position[0]);
		msg.players = playerPositions.values().toArray(new Position[0]);
		return msg;
	}

	public LufBoard createBoard(LufBoardEvent.Visitor visitor) {
		// Initialize the board
		LufBoard res = new LufBoard();

		// The visitor is registered before setBoard, so it is already attached while the board is
		// populated.
		if (visitor != null) {
			res.addVisitor(visitor);
		}

		TileType[][] tileMatrix = new TileType[getWidth()][getHeight()];
		for (int x = 0; x < getWidth(); x++) {
			for (int y = 0; y < getHeight(); y++) {
				// Reverses the flattening done by fromBoard, reading index x + y * width into a
				// matrix indexed [x][y].
				tileMatrix[x][y] = TileType.fromByte(getTiles()[x + y * getWidth()]);
			}
		}

		res.setBoard(tileMatrix, TileType.fromByte(getFreeTile()), getObjectives(), getPlayers(), getUnmoveable());

		return res;

	}

	/**
	 * Same as createBoard(visitor) with no visitor attached.
	 */
	public LufBoard createBoard() {
		return createBoard(null);
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * The tile configuration on the board, encoded using the TileType to byte
	 * encoding. Note that the position of a specific tile can be computed like
	 * this: x+y*width.
	 *
	 * @return the tiles
	 */
	public byte[] getTiles() {
		// Returns the internal array, so changes made through it alter this message.
		return tiles;
	}

	/**
	 * @param tiles the tiles to set
	 */
	public void setTiles(byte[] tiles) {
		this.tiles = tiles;
	}

	/**
	 * @return the freeTile
	 */
	public byte getFreeTile() {
		return freeTile;
	}

	/**
	 * @param freeTile the freeTile to set
	 */
	public void setFreeTile(byte freeTile) {
		this.freeTile = freeTile;
	}

	/**
	 * @return the unmoveable
	 */
	public Position[] getUnmoveable() {
		return unmoveable;
	}

	/**
	 * @param unmoveable the unmoveable to set
	 */
	public void setUnmoveable(Position[] unmoveable) {
		this.unmoveable = unmoveable;
	}

	/**
	 * @return the objectives
	 */
	public Position[] getObjectives() {
		return objectives;
	}

	/**
	 * @param objectives the objectives to set
	 */
	public void setObjectives(Position[] objectives) {
		this.objectives = objectives;
	}

	/**
	 * @return the players
	 */
	public Position[] getPlayers() {
		return players;
	}

	/**
	 * @param players the players to set
	 */
	public void setPlayers(Position[] players) {
		this.players = players;
	}

	/**
	 * @return the playerId
	 */
	public int getPlayerId() {
		return playerId;
	}

	/**
	 * @param playerId the playerId to set
	 */
	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}

	/**
	 * @return a copy of the playerObjectives
	 */
	public Set<Integer> getPlayerObjectives() {
		return new TreeSet<Integer>(playerObjectives);
	}

	/**
	 * @param objectives the playerObjectives to set
	 */
	public void setPlayerObjectives(Collection<Integer> objectives) {
		playerObjectives.clear();
		playerObjectives.addAll(objectives);
	}
}
