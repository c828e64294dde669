package uk.co.cyderix.io;

/**
 * Exception to be thrown when one attempts to modify a finalized stream
 */
public class FinalizedException extends Exception
{
	/**
	 * Thrown by VectorLogStream.add once finalize has been called.
	 */
	public FinalizedException(){}
	public FinalizedException(String s){super(s);}
}
