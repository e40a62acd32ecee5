/*
 * Game-end message carrying the set of winning player ids. It is encoded as a type byte, a winner
 * count and one int per winner. The static parse reads only the body, after the caller has
 * consumed the type byte.
 */
package network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public class MessageGameEnd implements Message {

	/**
	 * The TreeSet keeps ids unique and ascending, so winners 3 and 1 are written as count 2, then
	 * 1, then 3.
	 */
	private Set<Integer> winners = new TreeSet<Integer>();

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.write(NetworkConstants.MSG_GAME_END);
		out.writeInt(winners.size());
		for (Integer id : winners) {
			out.writeInt(id);
		}
	}

	public void addWinner(int id) {
		winners.add(id);
	}

	private MessageGameEnd parseMessage(DataInputStream in) throws IOException {
		int numWinners = in.readInt();
		winners.clear();
		for (int i = 0; i < numWinners; i++) {
			winners.add(in.readInt());
		}
		return this;
	}

	public static MessageGameEnd parse(DataInputStream in) throws IOException {
		return new MessageGameEnd().parseMessage(in);
	}

	public void setWinners(ArrayList<Integer> winners) {
		this.winners.clear();
		this.winners.addAll(winners);
	}

	public Set<Integer> getWinners() {
		return winners;
	}

}
