/*
 * Kick notice naming a player id and a one-byte reason code, encoded as the type byte, an int id
 * and a reason byte.
 */
package network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MessageKickPlayer implements Message {

	public int playerId;
	public byte reason;

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.write(NetworkConstants.MSG_KICK);
		out.writeInt(playerId);
		// write(int) emits only the low 8 bits, which matches the single readByte in parseMessage.
		out.write(reason);
	}

	private MessageKickPlayer parseMessage(DataInputStream in) throws IOException {
		playerId = in.readInt();
		reason = in.readByte();
		return this;
	}

	public static MessageKickPlayer parse(DataInputStream in) throws IOException {
		return new MessageKickPlayer().parseMessage(in);
	}
}
