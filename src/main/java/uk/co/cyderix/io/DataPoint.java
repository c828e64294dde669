package uk.co.cyderix.io;

/**
 * Container for points on streams
 */

public class DataPoint
{
	/**
	 * One Number per track, in track order.
	 */
	protected Number[]	data;
	protected double	time;
	protected long		seq;
	
	/**
	 * Class constructor, builds a new DataPoint with values from data, and the seq and time specified.
	 * @param	data	array of values for the point, one per track, should be of length equal to the number of tracks of the stream
	 * @param	time	time of log after start of stream in seconds
	 * @param	seq		this points sequence number in the stream
	 */
	public DataPoint(Number[] data, double time, long seq)
	{
		// Copies the array so that later changes by the caller don't reach the point. getData
		// returns this internal copy itself.
		this.data=new Number[data.length];
		System.arraycopy(data,0,this.data,0,data.length);
		this.time=time;
		this.seq=seq;
	}
	
	/**
	 * Returns an array of data points for this point, in increasing order of track number
	 * @return	array of Numbers representing data on the point
	 */
	public Number[] getData()
	{
		return data;
	}
	
	/**
	 * Returns the number of points available on this point, should always be the same as the number of tracks on
	 * the stream this point belongs to
	 * @return	number of tracks available 
	 */
	public int getNumTracks()
	{
		return data.length;
	}
	
	/**
	 * Returns the time of this point relative to the start time of the stream this point belongs to
	 * @return	time of this point relative to strea start time in seconds
	 */
	public double getTime()
	{
		return time;
	}
	
	/**
	 * Returns the time ot this point relative to the start time of the stream this point belongs to
	 * @return	time of this point relative to stream start time in milliseconds
	 */
	public long getTimeAsMilliSeconds()
	{
		return (long) (time*1000L);
	}

	public long getSeq()
	{
		return seq;
	}
}
