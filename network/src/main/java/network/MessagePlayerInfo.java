/*
 * Player-info message listing each player's name and objective ids, indexed by player id from 0 to
 * numPlayers - 1. A sender builds it from an objective map and fills in the names with
 * setPlayerName before write. parse fills every field from the stream through the private
 * constructor.
 */
package network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import tools.ArrayTools;

public class MessagePlayerInfo implements Message {

	private int numPlayers;
	private String[] names = null;
	private int[][] playerObjectives = null;

	/**
	 * @param numPlayers The number of players in the game
	 * @param objectives The objectives of each player, indexed by player id
	 * from 0 to numPlayers - 1
	 */
	public MessagePlayerInfo(int numPlayers, HashMap<Integer, Set<Integer>> objectives) {
		this.numPlayers = numPlayers;
		names = new String[numPlayers];
		playerObjectives = new int[numPlayers][];
		for (int i=0;i<numPlayers;i++) {
			// Each id from 0 to numPlayers - 1 needs an entry in objectives, since the lookup
			// result is dereferenced; the arrays keep the collection's iteration order.
			Collection<Integer> obj = objectives.get(i);
			playerObjectives[i] = ArrayTools.primitive(obj.toArray(new Integer[0]));
		}
	}

	private MessagePlayerInfo() {

	}

	public void setPlayerName(int id, String name) {
		names[id] = name;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.write(NetworkConstants.MSG_INFO);
		out.writeInt(numPlayers);
		for (int i=0;i<numPlayers;i++) {
			// A name is sent as its char count followed by two bytes per char, so "Bob" becomes
			// int 3 and six bytes; every name must be set before this runs.
			out.writeInt(names[i].length());
			out.writeChars(names[i]);
			out.writeInt(playerObjectives[i].length);
			for (int j=0;j<playerObjectives[i].length;j++) {
				out.writeInt(playerObjectives[i][j]);
			}
		}
	}

	private MessagePlayerInfo parseMessage(DataInputStream in) throws IOException {
		numPlayers = in.readInt();
		names = new String[numPlayers];
		playerObjectives = new int[numPlayers][];
		for (int i=0;i<numPlayers;i++) {
			int len = in.readInt();
			StringBuilder builder = new StringBuilder();
			// Reads back exactly the counted chars, matching writeChars on the sending side.
			while (len-- > 0) {
				builder.append(in.readChar());
			}
			names[i] = builder.toString();
			len = in.readInt();
			int[] objectives = new int[len];
			for (int j=0;j<objectives.length;j++) {
				objectives[j] = in.readInt();
			}
			playerObjectives[i] = objectives;
		}
		return this;
	}


	public static MessagePlayerInfo parse(DataInputStream in) throws IOException {
		return new MessagePlayerInfo().parseMessage(in);
	}

	@Override
	public String toString() {
		return "MessagePlayerInfo{" + "numPlayers=" + numPlayers + ", names=" + Arrays.asList(names) + ", playerObjectives=" + Arrays.deepToString(playerObjectives) + '}';
	}

	/**
	 * Returns the internal array, not a copy.
	 */
	public String[] getNames() {
		return names;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 59 * hash + this.numPlayers;
		hash = 59 * hash + Arrays.deepHashCode(this.names);
		hash = 59 * hash + Arrays.deepHashCode(this.playerObjectives);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final MessagePlayerInfo other = (MessagePlayerInfo) obj;
		if (this.numPlayers != other.numPlayers) {
			return false;
		}
		// Arrays are compared and hashed by content, so a parsed copy equals the message it was
		// written from.
		if (!Arrays.deepEquals(this.names, other.names)) {
			return false;
		}
		if (!Arrays.deepEquals(this.playerObjectives, other.playerObjectives)) {
			return false;
		}
		return true;
	}
}
