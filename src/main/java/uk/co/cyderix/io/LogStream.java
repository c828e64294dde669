package uk.co.cyderix.io;

import java.util.Calendar;

/**
 * Interface for representing a stream of time consistent DataPoints
 *
 */
public interface LogStream
{
	/**
	 * Returns true if the stream is marked as finalized, no points can be added to finalized streams
	 * @return	true if the stream is closed
	 */
	public boolean isFinalized();
	
	/**
	 * Returns true if the stream has points availible to be read
	 * @return	true if some points are available
	 */
	public boolean isAvailable();
	
	/**
	 * Returns the next point on the stream, removing it in the process
	 * @return	the next available DataPoint on the stream
	 * @throws	StreamEmptyException	if stream is empty at the time of call
	 */
	public DataPoint next() throws StreamEmptyException;
	
	/**
	 * Returns the number of tracks this stream contains, this number is set at stream creation and newly created streams are always empty, therefore it is always safe to call this method on a stream even if
	 * it is empty. Any point to be inserted in the stream should create a consistent information, ie. should only include as many data points for each track as indicated.
	 * @return	number of tracks this stream accepts
	 */
	public int getNumTracks();
	
	/**
	 * Returns the calender representation of the master clock for this Stream
	 * @return the beginning of a stream
	 */
	public Calendar getStartDate();
}
