package uk.co.cyderix.balances;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import uk.co.cyderix.io.LogStream;

/**
 * Base for serial balances. A unit is an index into DISPLAY_UNIT_NAMES and TO_GRAMS, so both
 * arrays must stay in UNIT_* order.
 */
public abstract class Balance
{
	public static final int 	UNIT_GRAM=0;
	public static final int 	UNIT_OUNCE=1;
	public static final int 	UNIT_TROY_OUNCE=2;
	public static final int 	UNIT_PENNYWEIGHT=3;
	public static final int 	UNIT_PARTS=4;
	public static final int 	UNIT_POUNDS=5;
	
	public static final String[]	DISPLAY_UNIT_NAMES = {"g","oz","toz","dwt","Pcs","lb"};
	/**
	 * Grams per unit, e.g. 200 g is 200/28.3 ≈ 7.07 oz. Dividing by the parts entry (0.) gives
	 * Infinity, not an exception.
	 */
	public static final double[]	TO_GRAMS = {1.,28.3,31.1,1.55,0.,454.};
	
	protected int					units;
	protected boolean				stable;
	
	protected InputStream			is;
	protected OutputStream			os;
	protected SerialPort			port;
    protected volatile LogStream	bs;
	
	public Balance (String portName, int baud, int data, int stop, int parity) throws UnsupportedCommOperationException, NoSuchPortException,PortInUseException, IOException
	{
		CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(portName);
		// Waits up to 100000 ms for another owner to release the port.
		port = (SerialPort) portId.open("JDisc",100000);
		// A failure from here on closes the port again, so that it can be opened later.
		try
		{
			port.setSerialPortParams(baud, data, stop, parity);
			is=new BufferedInputStream(port.getInputStream());
			os=port.getOutputStream();
			
			// This calls the subclass read() before the subclass constructor body runs, so read()
			// may rely only on fields set above; units is still 0 here.
			this.read();
		}
		catch (UnsupportedCommOperationException | IOException | RuntimeException e)
		{
			port.close();
			throw e;
		}
		System.out.println("Returned from read in Balance constructor");
	}
	
	public Balance (SerialPort port, int baud, int data, int stop, int parity) throws UnsupportedCommOperationException,IOException
	{
		this.port=port;
		this.port.setSerialPortParams(baud, data, stop, parity);
		is=new BufferedInputStream(port.getInputStream());
		os=port.getOutputStream();
		
		this.read();
		System.out.println("Returned from read in Balance constructor");
	}
	
	public abstract double read() throws IOException;
	
	public abstract void tare() throws IOException;
	
	public boolean isStable()
	{return stable;}
	
	public abstract void setStable(boolean stable) throws IOException;
	
	public abstract LogStream log(double interval) throws IOException;
	
	public int getUnits()
	{return units;}
	
	public abstract void stopLog();
	
	public abstract boolean isUnitSupported(int units);
	
	public abstract void setUnits(int units) throws IOException;
	
	public String getMeasurementName()
	{
		return "Mass";
	}
	
	public String getUnitString()
	{
		return DISPLAY_UNIT_NAMES[getUnits()];
	}
	
	public abstract double getMin();
	
	public abstract double getMax();
	
	public abstract double getError();
	
	public abstract double getResolution();
	
	public abstract double getInterMessageWaitTime();
	
	/**
	 * Synchronized method to send a message to the balance
	 * @param	message		byte array containing the ascii command to send
	 * @param	waitForReply	should the sendMessage method wait for a reply
	 * @param	termString	byte sequence marking the end of the reply
	 * @return 	byte array containing reply from balance, or null if no reply was awaited
	 */
	protected synchronized byte[] sendMessage(byte[] message, boolean waitForReply, byte[] termString) throws TimedOutException,IOException	
	{
		// Marks where the reply starts so it can be re-read after the terminator scan. The mark
		// holds for 1000 bytes.
		is.mark(1000);
		
		os.write(message);
		// Stays null when no reply is awaited.
		byte[] reply=null;
		if (waitForReply)
		{
			boolean done=false;
			int count=0;
			int iterator=0;
			long startTime=System.currentTimeMillis();
			long waitTime=1000;
			int predict=0;
			// Busy-waits up to 1000 ms for the first byte, then throws TimedOutException.
			while (is.available()==0)	//Wait around until the balance gives us a byte
			{
				if ((System.currentTimeMillis()-startTime)>waitTime) 
				{	
					throw new TimedOutException("Balance has timed out");
				}
			}
			// Counts bytes until every byte of termString has matched in a row. A mismatch
			// restarts the match. Only bytes already received are read, and the whole reply must
			// end within waitTime ms of its first byte, else TimedOutException; a read error is
			// thrown on. termString must be non-null here.
			startTime=System.currentTimeMillis();
			while (!done)
			{
				if ((System.currentTimeMillis()-startTime)>waitTime)
					throw new TimedOutException("Balance has timed out");
				if (is.available()==0)
					continue;
				int temp=is.read();
				count++;
				if(temp==termString[iterator])
				{
					if(iterator==termString.length-1)
						done = true;
					else
						iterator++;
				}
				else iterator=0;
			}
			// Rewinds and reads the reply again without the terminator, e.g. "12.34 g\r\n" is 9
			// bytes and gives a 7-byte reply.
			is.reset();
			reply=new byte[count-termString.length];
			is.read(reply);
			is.skip(is.available());
			//Make sure nothing left in buffer
		}
		return reply;
	}
}
