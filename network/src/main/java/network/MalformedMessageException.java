/*
 * Checked exception raised when incoming bytes cannot be parsed as a message.
 */
package network;

public class MalformedMessageException extends Exception {

	public MalformedMessageException(String message) {
		super(message);
	}

	public MalformedMessageException() {
	}
}
