package uk.co.cyderix.loggers.exceptions;

/**
 * Thrown if the logger is not available to perform the requested job
 * 
 */
public class LoggerUnavailableException extends Exception {
    /**
     * Extends Exception directly, so LoggerException handlers do not catch it.
     */
    public LoggerUnavailableException() {super();}
    public LoggerUnavailableException(String m) {super(m);}
}
