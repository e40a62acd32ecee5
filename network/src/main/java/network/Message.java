package network;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * write must start with the type byte that MessageFactory.read dispatches on, followed by the
 * fields that parse reads back.
 */
public interface Message extends Serializable {

	/**
	 * Write this Message to the given stream encoding it as required by the
	 * protocol
	 *
	 * @param out
	 *            The Stream where the encoded message should be written to
	 * @throws IOException
	 *             on Writing errors
	 */
	void write(DataOutputStream out) throws IOException;

}
