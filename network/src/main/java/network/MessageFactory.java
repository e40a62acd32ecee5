package network;

import core.GameServerLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Messages are decoded by their leading type byte, and each parse method reads only the fields
 * after it.
 */
public class MessageFactory {

	public static interface Listener {

		void handleMessage(MessageGameStart msg) throws IOException;

		void handleMessage(MessageGameEnd msg) throws IOException;

		void handleMessage(MessageMove msg) throws IOException;

		void handleMessage(MessageYourTurn msg) throws IOException;

		void handleMessage(MessageKickPlayer msg) throws IOException;

		void handleMessage(MessagePlayerInfo msg) throws IOException;
	}

	/**
	 * Creates a deep copy of a message. No direct references from inside the
	 * copy to the original message exists
	 *
	 * @param msg The non-null message to copy
	 * @return a deep copy of msg, or null if the copy failed
	 */
	public static Message copy(Message msg) {
		// The copy is a round trip through the wire format, so it holds only what write encodes.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			msg.write(new DataOutputStream(out));
			byte[] content = out.toByteArray();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(content));
			// An empty encoding also yields null here, because read treats no available bytes as
			// no message.
			return read(in);
		} catch (IOException ex) {
			Logger.getLogger(GameServerLog.class.getName()).log(Level.SEVERE, null, ex);
		} catch (MalformedMessageException ex) {
			Logger.getLogger(GameServerLog.class.getName()).log(Level.SEVERE, null, ex);
		}
		return null;
	}

	/**
	 * Reads a single message from the given stream
	 *
	 * @param in the DataInputStream from which the message should be read
	 * @return The parsed message, or null if no message was available or an
	 * IOException occurred during reading
	 * @throws MalformedMessageException if a malformed message is found during
         * parsing. Note: The message may still be "valid" on the protocol layer, but it is
         * not understandable by this class' implementation of the network protocol.
	 */
	public static Message read(DataInputStream in) throws MalformedMessageException {
		try {
			// available() only counts bytes readable without blocking, so the rest of a partly
			// arrived message can still block inside parse.
			if (in.available() <= 0) {
				// No message
				return null;
			}
			byte type = in.readByte();
			switch (type) {
				case NetworkConstants.MSG_GAME_START:
					return MessageGameStart.parse(in);
				case NetworkConstants.MSG_GAME_END:
					return MessageGameEnd.parse(in);
				case NetworkConstants.MSG_YOUR_TURN:
					return MessageYourTurn.parse(in);
				case NetworkConstants.MSG_KICK:
					return MessageKickPlayer.parse(in);
				case NetworkConstants.MSG_MOVE:
					return MessageMove.parse(in);
				case NetworkConstants.MSG_INFO:
					return MessagePlayerInfo.parse(in);
				// The type byte is already consumed, so the stream is left at the bytes that
				// followed it.
				default:
					throw new MalformedMessageException("Unexpected message type " + type);
			}
		} catch (IOException ex) {
			// Read errors, including end of stream in the middle of a message, come back as null,
			// just like no message.
			return null;
		}
	}

	/**
	 * Reads a single message from the given stream. This method calls the the provided listener
	 * depending on the message read.
	 *
	 * @param in the stream to read from
	 * @param l the listener that will be notified about the read message
	 * @return false if an IOException occurred during reading, true otherwise
	 * (also if no message was available)
	 * @throws MalformedMessageException if the message type isn't known
	 */
	public static boolean read(DataInputStream in, Listener l) throws MalformedMessageException {
		try {
			// Nothing available counts as success; true here only means that nothing failed.
			if (in.available() <= 0) {
				// No message
				return true;
			}
			byte type = in.readByte();

			// Depending on the type parse the rest of the message and notify the
			// listener
			switch (type) {
				case NetworkConstants.MSG_GAME_START:
					l.handleMessage(MessageGameStart.parse(in));
					break;
				case NetworkConstants.MSG_GAME_END:
					l.handleMessage(MessageGameEnd.parse(in));
					break;
				case NetworkConstants.MSG_YOUR_TURN:
					l.handleMessage(MessageYourTurn.parse(in));
					break;
				case NetworkConstants.MSG_KICK:
					l.handleMessage(MessageKickPlayer.parse(in));
					break;
				case NetworkConstants.MSG_MOVE:
					l.handleMessage(MessageMove.parse(in));
					break;
				case NetworkConstants.MSG_INFO:
					l.handleMessage(MessagePlayerInfo.parse(in));
					break;
				default:
					throw new MalformedMessageException("Illegal start byte " + type);
			}
			return true;
		} catch (IOException ex) {
			// An IOException from parsing and one thrown by the listener both end up here as
			// false.
			return false;
		}
	}
}
