package uk.co.cyderix.loggers.exceptions;

/**
 * Thrown if the logger sends a response that doesn't make sense
 * 
 */
public class LoggerResponseException extends LoggerException {
	/**
	 * Message-only constructor. This is caught by any LoggerException handler.
	 */
	public LoggerResponseException(String m) {super(m);}
}
