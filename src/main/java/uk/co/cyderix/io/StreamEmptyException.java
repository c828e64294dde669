package uk.co.cyderix.io;

/**
 * Exception to be thrown when reading past the end of the stream
 */
public class StreamEmptyException extends Exception
{
	/**
	 * Thrown by VectorLogStream.next when no points are queued.
	 */
	public StreamEmptyException(){}
	public StreamEmptyException(String s){super(s);}
}
