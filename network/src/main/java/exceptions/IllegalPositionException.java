/*
 * Unchecked exception for an invalid board position, optionally naming its coordinates.
 */
package exceptions;

public class IllegalPositionException extends RuntimeException {

	public IllegalPositionException(int x, int y) {
		super("Illegal position " + x + "," + y);
	}

	public IllegalPositionException(String msg) {
		super(msg);
	}
}
