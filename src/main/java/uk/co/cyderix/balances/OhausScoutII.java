package uk.co.cyderix.balances;

import java.io.IOException;
import java.util.Calendar;

import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import uk.co.cyderix.io.DataPoint;
import uk.co.cyderix.io.FinalizedException;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.NumTracksException;
import uk.co.cyderix.io.VectorLogStream;

/**
 * Driver for the Scout II at 2400 baud, 7 data bits, 1 stop bit and no parity. Every command and
 * reply ends in CR LF.
 */
public class OhausScoutII extends Balance
{
	protected final static int 		BAUD_RATE=			2400;
	protected final static int 		DATA_BITS=			7;
	protected final static int 		STOP_BITS=			1;
	protected final static int 		PARITY=				0;	//No parity
	
	protected final static byte[]	TERM_STRING = 		{(byte)'\r',(byte)'\n'};
	protected final static byte[]	PRINT_COMMAND = 	{(byte)'P',(byte)'\r',(byte)'\n'};
	protected final static byte[][]	SET_UNIT_COMMANDS = {{(byte)'0',(byte)'\r',(byte)'\n'},
														{(byte)'1',(byte)'\r',(byte)'\n'},
														{(byte)'2',(byte)'\r',(byte)'\n'},
														{(byte)'3',(byte)'\r',(byte)'\n'},
														{(byte)'4',(byte)'\r',(byte)'\n'},
														{(byte)'5',(byte)'\r',(byte)'\n'}};
	protected final static byte[]	TARE_COMMAND = 		{(byte)'T',(byte)'\r',(byte)'\n'};
	protected final static byte[]	STABLE_ON_COMMAND = {(byte)'1',(byte)'S',(byte)'\r',(byte)'\n'};
	protected final static byte[]	STABLE_OFF_COMMAND= {(byte)'0',(byte)'S',(byte)'\r',(byte)'\n'};
	
	protected	Thread				cont;
	
	/**
	 * Unit suffixes the balance prints, indexed like the UNIT_* constants and SET_UNIT_COMMANDS.
	 * The troy ounce suffix differs from DISPLAY_UNIT_NAMES.
	 */
	public final static String[]	UNIT_NAMES={"g","oz","ozt","dwt","Pcs","lb"};
	
	public OhausScoutII(String portName) 	throws UnsupportedCommOperationException, NoSuchPortException,PortInUseException, IOException
	{
		super(portName, BAUD_RATE, DATA_BITS, STOP_BITS, PARITY);
		// Waits one second between the two commands, as getInterMessageWaitTime reports. An
		// interrupt only ends the wait early.
		this.setStable(false);
        try 
        {
            Thread.sleep(1000);
        } 
        catch (InterruptedException e) 
        {
        }
		this.setUnits(OhausScoutII.UNIT_GRAM);
	}
	
	public OhausScoutII(SerialPort port) 	throws UnsupportedCommOperationException, IOException
	{
		super(port, BAUD_RATE, DATA_BITS, STOP_BITS, PARITY);
		this.setStable(false);
        try 
        {
            Thread.sleep(1000);
        } 
        catch (InterruptedException e) 
        {
        }
		this.setUnits(OhausScoutII.UNIT_GRAM);
        System.out.println("Exiting Constructor");
	}

	/**
	 * Sends P and parses the text before the last occurrence of the current unit suffix, e.g. "
	 * 12.34 g" gives 12.34. Without the suffix the whole reply is parsed, and unparsable text
	 * gives 0.0.
	 */
	public double read() throws IOException
	{
		byte[] buffer=null;
		try
		{
            buffer = sendMessage(PRINT_COMMAND, true, TERM_STRING);
		}
		catch (TimedOutException toe)
		{
			throw new IOException(toe.getMessage());
		}
		String tempString = new String(buffer,"US-ASCII");
		int endIndex=tempString.lastIndexOf(UNIT_NAMES[units]);
		if (endIndex==-1) 
			endIndex=tempString.length();
        try {
            return (Double.valueOf(tempString.substring(0, endIndex))).doubleValue();
        } catch (NumberFormatException nfex) {
            System.out.println("Number format exception " + nfex.getMessage());
            return 0.0;
        }
	}
	
	/**
	 * Nothing is read back.
	 */
	public void tare() throws IOException
	{
		try
		{
			sendMessage(TARE_COMMAND,false,null);
		}
		catch (TimedOutException toe)
		{
			//ignore this as we are sending information and no reply was expected
		}
	}
	
	public boolean isStable()
	{return stable;}
	
	public void setStable(boolean stable) throws IOException
	{
		if (stable)
		{
			try
			{
				sendMessage(OhausScoutII.STABLE_ON_COMMAND,false,null);
			}
			catch(TimedOutException toe)
			{
				//we have sent info, no reply expected
			}
		}
		else
		{
			try
			{
				sendMessage(OhausScoutII.STABLE_OFF_COMMAND,false,null);
			}
			catch(TimedOutException toe)
			{
				//we have sent info, no reply expected
			}
		}
		this.stable=stable;
	}
	
	/**
	 * Starts a thread that adds one-track readings every interval seconds. The stream is also kept
	 * in bs, which the thread checks to know when to stop: it stops once bs no longer holds its own
	 * stream, so a new log() does not keep an old runner going.
	 */
	public LogStream log(double interval) throws IOException
	{
		VectorLogStream toReturn = new VectorLogStream(Calendar.getInstance(),1000,1);
		bs=toReturn;
		cont=new Thread(new BalRunner(toReturn,interval));
		cont.start();
		return bs;
	}
	
	/**
	 * Clearing bs ends the runner's loop after its current pass, and the interrupt cuts short its
	 * sleep. The runner then finalizes the stream.
	 */
	public void stopLog() 
    {
        bs = null;
        if (cont != null) 
        {
            cont.interrupt();
            cont=null;
        }
	}
	
	/**
	 * units must be 0 to 5. It is stored only after the command is written, so an IOException
	 * leaves the previous unit in place.
	 */
	public void setUnits(int units) throws IOException
	{
		if (units<0||units>=OhausScoutII.UNIT_NAMES.length)
			throw new IllegalArgumentException("No such unit");
		if (SET_UNIT_COMMANDS[units]==null)
			throw 	new IllegalArgumentException("Unit not supported by balance");
		try
		{
			sendMessage(SET_UNIT_COMMANDS[units],false,null);
		}
		catch (TimedOutException toe)
		{
			//we have sent info and no reply expected
		}
		this.units=units;
	}
	
	public boolean isUnitSupported(int units)
	{
		// There is no bounds check, so an index outside 0 to 5 throws
		// ArrayIndexOutOfBoundsException.
		return SET_UNIT_COMMANDS[units]!=null;
	}
	
	public double getInterMessageWaitTime()
	{
		return 1.;
	}
	
	public double getMin()
	{
		return 0;	//Mass can't get smaller than 0 for our purposes
	}			   
	
	public double getMax()
	{
		return 200./TO_GRAMS[getUnits()];		//200g with approximate conversion from grams
	}
	
	public double getError()
	{
		return .01/TO_GRAMS[getUnits()];		//error, .01g converted from grams
	}
		
	public double getResolution()
	{
		return .01/TO_GRAMS[getUnits()];			//1 digit of resolution
	}	
	
	/**
	 * Adds readings until bs no longer holds this runner's stream and logs a failed read as 0.0.
	 * Point times are seq*intervalMillis in seconds, not measured times, e.g. 0 s, 0.5 s and 1.0 s
	 * for 0.5 s.
	 */
	private class BalRunner implements Runnable
	{
		VectorLogStream	stream;
		long			intervalMillis;
		
		/**
		 * Interval is in seconds and truncated to whole milliseconds, e.g. 0.25 gives 250.
		 */
		BalRunner(VectorLogStream stream, double interval)
		{
			this.stream=stream;
			//interval=in seconds
			intervalMillis=(long) (interval*1000.);
		}

		public void run()
		{
			// The first reading comes one interval after start, with time 0 and seq 0.
			long seq=0;
			try
			{
				Thread.sleep(intervalMillis);
				Double[] toLog=new Double[1];
				try
				{toLog[0]=new Double(read());}
				catch (IOException ioex)
				{toLog[0]=new Double(0.);}
				try
				{stream.add(new DataPoint(toLog,seq*intervalMillis/1000., seq++));}
				catch (FinalizedException fe)
				{/*LogStream was finalized without calling finalize, possible that last finalize call didn't cause the thread to abort*/}
				catch (NumTracksException nte)
				{/*stream is complaining that the track number is wrong, impossible in this case*/}
			}
			catch (InterruptedException ie)
			{/*we have been interrupted by the stopLog() call, no data logged*/}
			
			// Repeats the reading above until bs is no longer this stream. An interrupt only skips
			// one reading.
			while (bs==stream)
			{
				try
				{
					Thread.sleep(intervalMillis);
					Double[] toLog=new Double[1];
					try
					{toLog[0]=new Double(read());}
					catch (IOException ioex)
					{toLog[0]=new Double(0.);}
					try
					{stream.add(new DataPoint(toLog,seq*intervalMillis/1000., seq++));}
					catch (FinalizedException fe)
					{/*LogStream was finalized without calling finalize, possible that last finalize call didn't cause the thread to abort*/}
					catch (NumTracksException nte)
					{/*stream is complaining that the track number is wrong, impossible in this case*/}
				}
				catch (InterruptedException ie)
				{/*we have been interrupted by the stopLog() call, log no more*/}
			}
			// Marks the stream finalized so that readers know no more points will come.
			stream.finalize();
		}
	}
}
