package network;

/**
 * MSG_HELLO and MSG_BYE are used in the handshake in NetworkController; MessageFactory dispatches
 * on the other MSG_ values.
 */
public class NetworkConstants {

	// Sent by the client after the hello message, followed by the length of
	// the player's name and its chars.
	public static final byte MSG_BYE = 3;

	// Sent from the server to the client when a connection is made, followed
	// by a 32-Bit Int specifying the port of the game.
	public static final byte MSG_HELLO = 42;

	// sent from the server to each client at the start of the game
	public static final byte MSG_GAME_START = 1;

	// sent from the server to the clients
	// specifies the winning clients
	public static final byte MSG_GAME_END = 2;

	// sent from the server to the specific client
	// This message indicates that it is the clients turn and he has to answer
	// within timeout.
	public static final byte MSG_YOUR_TURN = 3;

	// sent from the server to the clients.
	// The playerId specifies the player to kick, and the reason is encoded
	// as follows:
	// 0 = player did not react fast enough in his time
	// 1 = player sent malformed message
	// 2 = network broke down
	// 3 = player attempted to execute an illegal move
	public static final byte MSG_KICK = 4;
	/**
	 * These values match the kick reason list above.
	 */
	public static final byte REASON_MOVE_TIMEOUT = 0;
	public static final byte REASON_MALFORMED_MESSAGE = 1;
	public static final byte REASON_NETWORK_ERROR = 2;
        /**
         * A move was made that was illegal in the game rules
         */
	public static final byte REASON_ILLEGAL_MOVE = 3;

	// This message indicates a move from one player.
	public static final byte MSG_MOVE = 5;
	// Bit flags encoding the board edge of a move
	public static final byte MOVE_TYPE_HOR_OR_VERT = 1;
	/**
	 * The flags can be combined, so a move with both set encodes as 3.
	 */
	public static final byte MOVE_TYPE_LR_OR_UD = 2;

	// This message is used by the server to inform the client about the
	// players, such as their names and objectives
	public static final byte MSG_INFO = 6;

}
