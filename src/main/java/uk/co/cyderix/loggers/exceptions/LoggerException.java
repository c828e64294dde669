package uk.co.cyderix.loggers.exceptions;

/**
 * LoggerException: thrown when the logger sends an error signal
 * Note: DO NOT ASSUME THAT THIS MEANS THE LOGGER IS FUBAR!
 * 
 */

public class LoggerException extends Exception {

	/**
	 * Base of the logger exceptions, and catching it catches the subclasses too.
	 */
	public LoggerException(String m) {super(m);}
	public LoggerException() {super();}
}
