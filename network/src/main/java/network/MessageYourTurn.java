/*
 * Turn notice telling a client to move, encoded as the type byte followed by an eight-byte timeout
 * that is read back with readLong.
 */
package network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MessageYourTurn implements Message {

	/**
	 * Public, so the sender sets it directly before calling write.
	 */
	public long timeout;

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.write(NetworkConstants.MSG_YOUR_TURN);
		out.writeLong(timeout);
	}

	private MessageYourTurn parseMessage(DataInputStream in) throws IOException {
		timeout = in.readLong();
		return this;
	}

	public static MessageYourTurn parse(DataInputStream in) throws IOException {
		return new MessageYourTurn().parseMessage(in);
	}
}
