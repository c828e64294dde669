package uk.co.cyderix.io;

import java.util.Calendar;
import java.util.Vector;

/**
 * Implementation of the LogStream interface using a vector to store the DataPoints on their way
 *
 */

public class VectorLogStream implements LogStream
{
	/**
	 * Fixed at construction; add rejects points of any other length.
	 */
	private int		tracks;
	private Calendar startTime;
	private boolean	finalized = false;
	private Vector	points;
	
	/**
	 * Class constructor, builds a new, empty VectorStream that starts at the startTime specified.
	 * @param	startTime	initial start of this stream
	 * @param	capacity	initial capacity of the internal array
	 * @param	tracks		number of tracks this stream will support
	 */
	public VectorLogStream(Calendar startTime, int capacity, int tracks)
	{
		points = new Vector(capacity);
		this.tracks = tracks;
		this.startTime = startTime;
	}

	public boolean isFinalized()
	{
		return finalized;
	}
	
	public boolean isAvailable()
	{
		return !points.isEmpty();
	}
	
	/**
	 * Removes and returns the oldest point, first in first out.
	 */
	public DataPoint next() throws StreamEmptyException
	{
		if (points.isEmpty()) throw new StreamEmptyException("Stream is empty");
		DataPoint p = (DataPoint) points.firstElement();
		points.removeElementAt(0);
		return p;
	}
	
	public int getNumTracks()
	{
		return tracks;
	}
	
	/**
	 * Will mark this StreamLog as finalized, thereafter no points may be added to the stream.
	 */
	public void finalize()
	{
		// Only stops later adds, and queued points can still be read with next. This also
		// overrides Object.finalize, so the garbage collector may call it.
		finalized = true;
	}
	
	/**
	 * Adds the given data point to the end of the stream. The point must be consistent with the streams number of tracks.
	 * @param	point	DataPoint containing data to be added to the end of the stream
	 * @throws	FinalizedException	if the stream has been finalized prevously
	 * @throws	NumTracksException	if the point contains different number of tracks than the stream
	 */
	public synchronized void add(DataPoint point) throws FinalizedException, NumTracksException
	{
		// Track count is checked first, so a mismatched point on a finalized stream gets
		// NumTracksException.
		if (point.getNumTracks() != tracks)
			throw new NumTracksException("Stream accepts "+tracks+" tracks. Not "+point.getNumTracks());
		if (finalized)
			throw new FinalizedException("VectorLogStream is finalized, no new elements can be added");
		points.addElement(point);
        // Wakes one thread waiting on this stream's monitor.
        notify();
	}
	
	public Calendar getStartDate()
	{
		return startTime;
	}
}
