package uk.co.cyderix.loggers.exceptions;

/**
 * Thrown if a fast reading request is timed out.
 * 
 */
public class FastTimeOutException extends LoggerException {
	/**
	 * Any handler for LoggerException also catches this subclass.
	 */
	public FastTimeOutException(String m) {
		super(m);
	}

	public FastTimeOutException() {
		super();
	}
}
