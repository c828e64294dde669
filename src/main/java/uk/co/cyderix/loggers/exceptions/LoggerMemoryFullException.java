package uk.co.cyderix.loggers.exceptions;

/**
 * Thrown if the logger returns with an 'error', 
 * presumed to be the the logger's memory is full
 * 
 */
public class LoggerMemoryFullException extends LoggerException {
	/**
	 * This is a LoggerException subclass, so LoggerException handlers catch it too.
	 */
	public LoggerMemoryFullException(String m) {super(m);}
	public LoggerMemoryFullException() {super();}
}
