package uk.co.cyderix.io;

/**
 * Thrown when a new point is added to a stream with a number of tracks inconsistent with the given stream
 */
public class NumTracksException extends Exception
{
	/**
	 * Thrown by VectorLogStream.add when a point's track count differs from the stream's.
	 */
	public NumTracksException(){}
	
	public NumTracksException(String s){super(s);}
}
