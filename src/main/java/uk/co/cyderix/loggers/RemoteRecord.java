package uk.co.cyderix.loggers;

import java.util.Calendar;

import uk.co.cyderix.sensors.Sensor;

/**
 * A holding object to store the details
 * of the data recorded on the remote logger.
 * This is intended to be returned by the RemoteLogger.getRemoteRecord query.
 *
 */
public class RemoteRecord implements RemoteLogTypes {

	/**
	 * The difference between any logger interval and the previous one
	 * This is 61 micro-seconds or 1/16384 s
	 */
	public static final double smallest=1.0/16384;

	private int blockNumber;
	private Sensor[] sensors;
	private Calendar startTime;
	private int logType;
	private int interval;
	private int points;
	
	/**
	 * The sensors array and Calendar are kept as passed, and the getters return these same
	 * references.
	 */
	protected RemoteRecord(int bNum, Sensor[] s, Calendar sTime, int type, int inter, int pnts){
		blockNumber = bNum;
		sensors = s;
		startTime =sTime;
		logType = type;
		interval = inter;
		points = pnts;		
	}

	/**
	 * A number to identify the record.
	 * All subsequently collected data is tagged with this block number
	 * 
	 * @return The block number
	 */
	public int getBlockNumber()
	{
		return blockNumber;
	}	
	/**
	 * The sensors that will be in the log
	 * 
	 * @return The sensors in the log
	 */
	public Sensor[] getSensors()
	{
		return sensors;
	}
	/**
	 * The time when logging started.
	 * It is GMT date & time for manual logs and logger default
	 * date & time for automatic logs
	 * 
	 * @return The time logging started
	 */
	public Calendar getStartTime()
	{
		return startTime;
	}	
	/**
	 * The log type of the record
	 * 
	 * @return The log type of the record
	 */
	public int getLogType()
	{
		return logType;
	}	

	/**
	 * The log interval, given as an integer.
	 * Most logger types use n for rate of (61*2^n) μs.
	 * 
	 * @return The log interval exponent n
	 */
	public int getInterval()
	{
		return interval;
	}
	
	/**
	 * The logging rate in seconds.
	 * This is the interval number converted to seconds.
	 * 
	 * @return The logging rate in seconds
	 */
	public double getIntervalSeconds()
	{
		// Interval n is 2^n ticks of 1/16384 s. For example, n=14 gives exactly 1 s and n=0 about
		// 61 μs. Each step up doubles the interval.
		return smallest*Math.pow(2,interval);
	}
	
	/**
	 * The logging rate in milli-seconds.
	 * This is the interval number converted to milli-seconds.
	 * 
	 * @return The logging rate in milli-seconds
	 */
	public double getIntervalMilliSeconds()
	{
		// n=10 gives 1024/16384 s, which is 62.5 ms.
		return getIntervalSeconds()*1000;
	}
	
	/***
	 * The logging rate in micro-seconds.
	 * This is the interval number converted to micro-seconds.
	 * 
	 * @return The logging rate in micro-seconds
	 */
	public double getIntervalMicroSeconds()
	{
		// n=0 gives 1000000/16384, about 61.04 μs.
		return getIntervalSeconds()*1000000;
	}	
	/**
	 * Number of points collected (or expected) in this record
	 * 
	 * @return The number of points in the whole log
	 */
	public int getPoints()
	{
		return points;
	}		

	
}
