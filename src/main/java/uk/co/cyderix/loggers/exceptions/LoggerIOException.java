package uk.co.cyderix.loggers.exceptions;

/**
 * Thrown if there is a communications error with the logger
 * 
 */
public class LoggerIOException extends LoggerException {
	/**
	 * There is only a message constructor, so a message must be given.
	 */
	public LoggerIOException(String m) {super(m);}
}
