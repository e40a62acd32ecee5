/*
 * An unchecked exception carrying only a message, so callers need not declare it.
 */
package exceptions;

public class IllegalMoveException extends RuntimeException {

	public IllegalMoveException(String msg) {
		super(msg);
	}
}
