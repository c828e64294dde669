package uk.co.cyderix.loggers.exceptions;

/**
 * Thrown if there are no points to get from the Vernier.
 * 
 */

public class NoPointsException extends Exception {
	/**
	 * Extends Exception directly, not LoggerException, so it needs its own handler.
	 */
	public NoPointsException(String m) {super(m);}
	public NoPointsException() {super();}
}
