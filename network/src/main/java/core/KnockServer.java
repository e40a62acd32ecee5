/*
 * Runs the handshake listener on the knock port, on a thread started by create. For each
 * connection it opens a server socket on a port the system picks, sends MSG_HELLO with that port,
 * and waits briefly for MSG_BYE and a length-prefixed name. A non-empty name registers a player
 * and an empty one a spectator; GameServer then accepts the real connection on the private port.
 * Handshakes run one at a time on this thread, including the blocking accept inside GameServer.
 */
package core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import network.NetworkConstants;

public class KnockServer implements Runnable {

	private GameServer server;
	private int port;
	private ServerSocket sock;

	private KnockServer(GameServer server, int port) {
		this.server = server;
		this.port = port;
	}

	private static void log(Object msg) {
		Logger logger = Logger.getLogger("Server");
		logger.log(Level.INFO, "Knock Server: {0}", msg.toString());
	}

	@Override
	public void run() {
		try {
			// A bind failure ends the thread, so no client can join.
			sock = new ServerSocket(port);
		} catch (IOException ex) {
			Logger.getLogger(KnockServer.class.getName()).log(Level.SEVERE, null, ex);
                        return;
		}
		while (true) {
			log(" Waiting for client on port " + sock.getLocalPort());
			Socket clientSock = null;
			try {
				clientSock = sock.accept();
				// Reads wait 50 ms, so a silent client cannot hold up this single-threaded loop. A
				// timeout drops that client.
				clientSock.setSoTimeout(50);
				log(" Client accepted.");
				DataOutputStream out = new DataOutputStream(clientSock.getOutputStream());
				// get new private port and listen there
				ServerSocket privateSock = new ServerSocket(0);
				int clientPort = privateSock.getLocalPort();
				assert clientPort != -1;

				log(" Writing hello and suggesting port " + clientPort);

				out.writeByte(NetworkConstants.MSG_HELLO);
				out.writeInt(clientPort);
				out.flush();
				log(" Waiting for BYE");
				try {
					DataInputStream in = new DataInputStream(clientSock.getInputStream());
					byte answer = in.readByte();
					if (answer == NetworkConstants.MSG_BYE) {
						// The length counts chars, each read as a two-byte readChar. Example: the
						// name "Bob" is sent as 3 followed by three chars.
						int len = in.readInt();
						StringBuilder name = new StringBuilder();
						for (int i = 0; i < len; ++i) {
							name.append(in.readChar());
						}
						// Zero length marks a spectator. Any answer other than MSG_BYE registers
						// nothing.
						if (len != 0) {
							server.acceptClient(name.toString(), privateSock);
						} else {
							server.acceptSpectator(privateSock);
						}
					}
				} catch (SocketTimeoutException ex) {
					log("Client timeout.");
				}
				clientSock.close();
			} catch (IOException ex) {
				Logger.getLogger(KnockServer.class.getName()).log(Level.SEVERE, null, ex);
				// a client's failure ends only its own handshake
				if (clientSock == null) {
					return;
				}
			}
		}
	}

	/**
	 * Returns at once. The socket is bound on the new thread, so a bind failure shows only in the
	 * log.
	 */
	static public KnockServer create(GameServer callback, int port) {
		KnockServer res = new KnockServer(callback, port);
		log("Starting.");
		new Thread(res).start();
		return res;
	}
}
