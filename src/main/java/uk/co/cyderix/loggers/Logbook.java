/*
 * Drives a Logbook logger over a serial port. It can reset the logger into its extended protocol,
 * log live at a fixed interval, download one stored recording, read the battery state and lock or
 * unlock memory. Live logging hands a new VectorLogStream to a FastThread or SlowThread, and the
 * logStream field acts as the flag that keeps that thread running. Downloading takes two calls:
 * getRemoteRecords reads the header and four sensors, then getRemoteRecording pulls that many
 * points. Every fast-logging method reports that no fast mode exists.
 */
package uk.co.cyderix.loggers;

import java.io.IOException;
import java.util.Calendar;

import javax.comm.SerialPort;

import uk.co.cyderix.io.DataPoint;
import uk.co.cyderix.io.FinalizedException;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.NumTracksException;
import uk.co.cyderix.io.VectorLogStream;
import uk.co.cyderix.loggers.exceptions.FastTimeOutException;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerMemoryFullException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.sensors.Sensor;
import uk.co.cyderix.sensors.SensorResourceException;

/**
 *  Logbook represents a Logbook logger.
 *
 *  @see Logger
 */
public class Logbook extends Logger{
    
    protected static final byte[] CONFIRM_EXTENDED_PROTOCOL={'R'};
    protected static final byte[] POWER_UP_SENSORS={'6'};
    protected static final byte[] READ_REMOTE_VALS={(byte)0xC0};
    protected static final byte REMOTE_HEADERS=(byte)0x88;
    /**
     * Compared with the READ_BATTERY reply in getBatteryStrength.
     */
    protected static final int GOOD_BATTERY=254;
    protected static final int BAD_BATTERY=180;
    protected static final String FAILED_EXTENDED_PROTOCOL="Logbook failed reset at `confirm extended protocol'";

    protected Thread logThread;
    /**
     * Non-null only while live logging runs; FastThread polls this field to decide whether to
     * continue.
     */
    protected LogStream logStream;

    Logbook(SerialPort port)
	throws LoggerException
    {
	super(port, "Logbook");
    }

    protected Logbook(SerialPort port, String name)
	throws LoggerException
    {
	super(port, name);
    }

    public void reset()
	throws LoggerException
    {
	System.out.println("Sending super call to reset");
	super.reset();

	System.out.println("reset: Logbook, did logger stuff");

	// No reply bytes are awaited; whatever input is already available is discarded by the two
	// skips that follow.
	sendBytes(CONFIRM_EXTENDED_PROTOCOL,0);
	
	try{
    	    is.skip(is.available());
	} catch(IOException e){}

	try{
	    is.skip(is.available());
	} catch(IOException e){}
    }

    public double getMinLogInterval(){
	return 0.125;
    }

    public LogStream log(double interval)
	throws LoggerIOException, LoggerResponseException
    {
	if(interval < this.getMinLogInterval())
	    throw new IllegalArgumentException("Log interval must be >= "+
					       "getMinLogInterval()");
	// Requires a whole number of milliseconds. For example, 0.125 gives 125.0 and passes, while
	// 0.1255 gives 125.5 against 125 and is refused.
	if(1000*interval != (long)(1000*interval))
	    throw new IllegalArgumentException("Log interval precision can "+
					       "be no greater than "+
					       "getMinLogInterval()");
	VectorLogStream ls = new VectorLogStream(
	    Calendar.getInstance(),
	    1000,
	    4
	   );
	// Set before the thread starts, so FastThread's first loop test sees a live stream.
	logStream=ls;
	// The interval is compared in milliseconds: 0.125 becomes 125. Intervals up to
	// SEVENTEEN_SECONDS use FastThread, and longer ones use SlowThread.
	if((long)(1000*interval) <= SEVENTEEN_SECONDS){
	    logThread = new FastThread(interval,this,ls);
	} else{
	    logThread = new SlowThread(interval,this,ls);
	}
	logThread.start();

	return logStream;
    }
    
    public boolean stopLog(){
	if(this.logStream == null)
	    return false;
	this.logStream = null;
	// The field is cleared first so that the interrupted FastThread wakes, finds the stream null
	// and exits.
	logThread.interrupt();
	return true;
    }
    
    public RemoteRecord[] getRemoteRecords()
      	throws LoggerIOException, LoggerResponseException
    {
	int[] inLine;
	byte[] outLine=new byte[2];
	outLine[0]=REMOTE_HEADERS;
	int blockNumber=1;
	Sensor[] sensors=new Sensor[4];
	RemoteRecord[] out;

	outLine[1]=(byte)1;
	// In the 11-byte reply, bytes 0-1 give the start time in four-second units, bytes 2-3 the day
	// count, byte 6 the flag, byte 7 the interval and bytes 8-9 the point count. Each pair is high
	// byte first.
	inLine=sendBytes(outLine,11);
	System.out.println("getRemoteRecords: got the data");
	// For example, bytes 3 and 32 give 3*256+32 = 800 points. A count of zero or over 801 returns
	// an empty array.
	int totPoints=inLine[8]*256+inLine[9];
	if(totPoints<=0 || totPoints > 801){
	    out=new RemoteRecord[0];
	    return out;
	}
	int rrFlag=inLine[6];
	int rrInterval=inLine[7];
	int startSeconds=4*(inLine[0]*256+inLine[1]);
	Calendar started=calFromDaysSeconds(
	    inLine[2]*256+inLine[3], startSeconds);
	
	System.out.println("getRemoteRecords: looking at the sensors");
	//now the sensors
	for(int i=1;i<5;i++){
	    System.out.println("getRemoteRecords: looking at Sensor "+i);
	    outLine[1]=(byte)i;
	    // The reply for sensor i carries its id in byte 4 and its range in byte 5. A sensor that
	    // sensorResource cannot supply leaves a null slot.
	    inLine=sendBytes(outLine,11);
	    try{
		System.out.println("getRemoteRecords: Sensor "+i+": id = "+
				   inLine[5]+
				   " range = "+inLine[5]);
		sensors[i-1]=sensorResource.getSensor(inLine[4],inLine[5], i);
		System.out.println("getRemoteRecords: got the sensor");
	    }
	    catch(SensorResourceException e){
		sensors[i-1]=null;  
		System.out.println("getRemoteRecords: didn't get the sensor");	    
	    }
	}
	System.out.println("building a RemoteRecord");    
	// At most one record is returned, always block 1, which getRemoteRecording checks for.
	out=new RemoteRecord[1];
	out[0]=new RemoteRecord(blockNumber, sensors, started, rrFlag,
				rrInterval, totPoints);
	return out;
    }

    public LogStream getRemoteRecording(RemoteRecord rr)
	throws LoggerIOException, LoggerResponseException
    {
	// check we're been passed an actual remote record
	if(rr.getBlockNumber() != 1)
	    throw new IllegalArgumentException("Not a valid RemoteRecord");
	VectorLogStream ls = new VectorLogStream(
	    rr.getStartTime(),
	    rr.getPoints(),
	    4
	   );
	Number[] nums;
	int[] inLine;
	
	for(int i=0; i < rr.getPoints(); i++){
	    // Each point takes one READ_REMOTE_VALS request with a five-byte reply, which
	    // combineSensorReadings turns into readings indexed 0 to 3.
	    inLine = combineSensorReadings(sendBytes(READ_REMOTE_VALS,5));
	    nums = new Number[4];
	    // A channel with no sensor stores null instead of a converted value.
	    for(int j=0; j < 4; j++){
		if(rr.getSensors()[j] != null)
		    nums[j] = rr.getSensors()[j].manipulateToSavableNumber(inLine[j]);
		else
		    nums[j] = null;
	    }
	    try{
		ls.add(
		    new DataPoint(nums,
				  i*rr.getIntervalSeconds(),
				  i
		    ));
	    }catch(NumTracksException nte){
	    }catch(FinalizedException fe){
	    }
	}
	ls.finalize();
	return ls;
    }

    /**
     * An empty list of fast times, matching the fast methods below, each of which throws.
     */
    public int[] getOneChannelFastTimes(){
	return new int[0];
    }
    
    public int[] getTwoChannelFastTimes(){
	return new int[0];
    }
    
    public int getOneChannelFastNumPoints(int time)
	throws IllegalArgumentException
    {
	throw new IllegalArgumentException("Not a valid fast time interval "+
					       "for this Logger");
    }
    
    public int getTwoChannelFastNumPoints(int time)
	throws IllegalArgumentException
    {
	throw new IllegalArgumentException("Not a valid fast time interval "+
					   "for this Logger");
    }

    public DataPoint[] fastLogOneChannel(int time, int channel, int range,
					 int rangeCheckID, int chartMax,
					 int step)
	throws LoggerMemoryFullException, FastTimeOutException
    {
	throw new IllegalArgumentException("Not a valid fast time interval "+
					   "for this Logger");
    }
    
    public DataPoint[] fastLogTwoChannel(int time, int channel, int range,
					 int rangeCheckID, int chartMax,
					 int step)
	throws LoggerMemoryFullException, FastTimeOutException
    {
	throw new IllegalArgumentException("Not a valid fast time interval "+
					   "for this Logger");
    }

    /**
     *  Returns 5 if the logger reports a good battery, otherwise 2.
     *
     *  @return 5 or 2
     */
    public int getBatteryStrength()
	throws LoggerResponseException, LoggerIOException
    {
	// Only a reply exactly equal to GOOD_BATTERY counts as healthy.
	if(sendBytes(READ_BATTERY, 1)[0] == GOOD_BATTERY)
	    return BATT_HEALTHY;
	return BATT_LESS_ONE_THIRD;
    }

    public boolean isMemoryLocked()
	throws LoggerIOException, LoggerResponseException
    {
	// Bit 0x02 of the one-byte reply is read as the lock state; lockMemory and unlockMemory return
	// that same bit from their own replies.
	int[] inLine=sendBytes(new byte[]{ADMINISTRATE_MEMORY,1,0} ,1);
	if((inLine[0] & 0x02) == 0x02){
	    return true;
	}
	return false;
    }

    public boolean lockMemory()
	throws LoggerIOException, LoggerResponseException
    {
	int[] inLine=sendBytes(new byte[]{ADMINISTRATE_MEMORY,1,(byte)0xA5} ,1);
	if((inLine[0] & 0x02) == 0x02)
	    return true;
	else
	    return false;
    }
    
    public boolean unlockMemory()
	throws LoggerIOException, LoggerResponseException
    {
	int[] inLine=sendBytes(new byte[]{ADMINISTRATE_MEMORY,1,(byte)0x5A} ,1);
	if((inLine[0] & 0x02) == 0x02)
	    return true;
	else
	    return false;
    }
}
