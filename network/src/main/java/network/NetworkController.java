/*
 * Client-side connection handling. connect performs a knock handshake and opens the game socket,
 * announceMove sends the player's move, and readMessages dispatches incoming messages to a
 * listener. Both of the latter use the one pair of streams held after connect.
 */
package network;

import core.Position;
import core.TileMove;
import core.TileType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class NetworkController {

	public static interface Listener extends MessageFactory.Listener {

		void fail();
	}
	private DataInputStream in;
	private DataOutputStream out;

	private NetworkController(DataInputStream in, DataOutputStream out) {
		this.in = in;
		this.out = out;
	}

	public static NetworkController connect(String host, int knockPort, String name)
			throws IOException {
		Socket sock = new Socket(host, knockPort);
		DataOutputStream out = new DataOutputStream(sock.getOutputStream());
		DataInputStream in = new DataInputStream(sock.getInputStream());
		// The server must open with a HELLO byte followed by the game port; anything else ends the
		// call with null.
		int msg = in.readByte();
		if (msg != NetworkConstants.MSG_HELLO) {
			return null;
		}
		int port = in.readInt();
		// Replies with a BYE byte, the name's char count and its chars at two bytes each. It then
		// closes the knock connection before dialing the game port.
		out.write(NetworkConstants.MSG_BYE);
		out.writeInt(name.length());
		out.writeChars(name);
		out.flush();
		in.close();
		out.close();
		sock.close();

		sock = new Socket(host, port);
		return new NetworkController(new DataInputStream(sock.getInputStream()), new DataOutputStream(sock.getOutputStream()));
	}

	public static NetworkController connect(String host, int knockPort)
			throws IOException {
		Socket sock = new Socket(host, knockPort);
		DataOutputStream out = new DataOutputStream(sock.getOutputStream());
		DataInputStream in = new DataInputStream(sock.getInputStream());
		int msg = in.readByte();
		if (msg != NetworkConstants.MSG_HELLO) {
			return null;
		}
		int port = in.readInt();
		out.write(NetworkConstants.MSG_BYE);
		// Sends a zero-length name, so no chars follow.
		out.writeInt(0);
		out.flush();
		in.close();
		out.close();
		sock.close();

		sock = new Socket(host, port);
		return new NetworkController(new DataInputStream(sock.getInputStream()), new DataOutputStream(sock.getOutputStream()));
	}

	public void announceMove(TileMove move, TileType freeTile, int player, Position pos)
			throws IOException {
		MessageMove.create(move, player, pos).write(out);
		// Flushes so the move is pushed to the socket now.
		out.flush();
	}

	public void readMessages(Listener l) throws MalformedMessageException {
		// Handles at most one message per call and returns quietly when none is waiting; fail is
		// called only when reading hit an IOException.
		boolean success = MessageFactory.read(in, l);
		if (!success) {
			l.fail();
		}
	}
}
