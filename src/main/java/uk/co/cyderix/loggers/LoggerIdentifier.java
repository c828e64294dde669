package uk.co.cyderix.loggers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.comm.CommDriver;
import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import uk.co.cyderix.loggers.exceptions.LoggerUnavailableException;

/**
 * This class provides the functionality to identify which ports are connected
 * to a Logger, and to open them. To use it: <p>
 *
 * <code>Vector ports = LoggerIdentifier.getPortList();
 * <br>Vector loggerIDs = LoggerIdentifier.getLoggerIdentifiers(ports);</code>
 */
public class LoggerIdentifier implements LoggerTypeConstants {

	///////////////////// STATIC DATA

	/**
	 * The byte to set the Logbook baud rate to 9600, i.e. 60 dec or 3C hex
	 */
	private static final byte SET_BAUD_9600 = (byte)0x3C;
	/**
	 * The byte expected in response to SET_BAUD_9600, i.e. 59 dec or 3B hex
	 */
	private static final byte CONFIRM_BAUD_9600 = (byte)0x3B;
	/**
	 * Short reset sequence, sent before RESET
	 */
	private static final byte[] SHORT_RESET = {0,0};
	/**
	 * Long reset sequence, i.e. 200 x 0x00
	 */
	private static final byte[] RESET = new byte[200];

	/**
	 * The byte to use to read Logbook firmware version, i.e. 48 dec or 30 hex
	 */
	private static final byte READ_FIRMWARE = (byte)0x30;
	
	/**
	 * Expected confirmation byte to READ_FIRMWARE, i.e. 47 dec or 2F hex
	 */
	private static final byte CONFIRM_FIRMWARE = (byte)0x2F;

	/**
	 * Length of wait for a response to the first READ_FIRMWARE byte, i.e. 20ms
	 */
	private static final long SYNC3_WAIT_TIME = 20L;
	
	/**
	 * Length of time to wait after SHORT_RESET and after READ_FIRMWARE, i.e. 5ms
	 */
	private static final long SYNC_WAIT_TIME = 5L;
	
	/**
	 * Length of time to wait after RESET, i.e. 50ms
	 */
	private static final long STND_WAIT_TIME = 50L;

	/**
	 * Length of time to wait for logger response to set baud rate = 90ms
	 */
	private static final long LONG_WAIT_TIME = 90L;

	private static Enumeration ports;

	private CommPortIdentifier thisLoggerPortId;
	private byte loggerType;
	private String loggerDescription;

	static {
		// New arrays are already zero-filled; this loop only makes the all-zero content explicit.
		for (int i = 0; i < RESET.length; i++) RESET[i] = 0;
	}

	/**
	 * Generates a vector of the names of all the serial ports avaliable
	 * to this object.
	 */
	public static Vector getPortList() {
		/**
		* A Vector to hold a complete list of the ports.
		*/
		Vector portl = new Vector(10);
		/**
		* The number of ports found.
		*/
		int j = 0;
		// If the Win32 driver class cannot be loaded or initialised, the failure is printed and
		// listing continues.
		try {
			((CommDriver)Class.forName("com.sun.comm.Win32Driver").
				 newInstance()).initialize();
		} catch ( Exception E ) { E.printStackTrace(); }
		/**
		* To hold a given CommPortIdentifier
		*/
		CommPortIdentifier p;
		ports = CommPortIdentifier.getPortIdentifiers();
		while ( ports.hasMoreElements() ) {
			p = (CommPortIdentifier)ports.nextElement();
			j++;
			// Only serial ports are listed. Ports of other types are skipped.
			if (p.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				portl.addElement(p.getName());
			}
		}
		return portl;
	}

	/**
	 * Generates and returns a Vector of LoggerIdentifier instances from
	 *
	 * @param Vector surveyChain all the serial ports to be searched for a Logger
	 * @return Vector knownLoggers a Vector containing the Loggers
	 */
	public static Vector getLoggerIdentifiers(Vector surveyChain) {
		Vector knownLoggers = new Vector(10);
		Enumeration loggerPortNames = surveyChain.elements();
		while (loggerPortNames.hasMoreElements()) {
			String name = (String)loggerPortNames.nextElement();
			try {
				CommPortIdentifier loggerPortID =
					CommPortIdentifier.getPortIdentifier(name);
				byte loggerType = interrogatePort(loggerPortID);
				// A type of 0 means no logger answered on that port.
				if (loggerType == 0) {
					continue;
				} else {
					knownLoggers.addElement(
						new LoggerIdentifier(loggerType, loggerPortID));
				}
			} catch ( NoSuchPortException e ) { System.out.println("No Such Port"); }
		}
		return knownLoggers;
	}


	private static byte interrogatePort(CommPortIdentifier portId) {
		InputStream is;
		OutputStream os;
		SerialPort sp;
	
		try {
			// Opened under the owner name "LoggerIdentifier" with a 2 second wait. Every path that
			// opened the port closes it again before returning, so open() can claim it later.
			sp = (SerialPort)portId.open("LoggerIdentifier",2000);
			try {
				sp.setSerialPortParams(9600,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
			}
			catch (UnsupportedCommOperationException e) {
				sp.close();
				return (byte)0;
			}
			
		} catch ( PortInUseException e ) {
			return (byte)0;
		}
		
		try {
			is = sp.getInputStream();
			os = sp.getOutputStream();
		} catch ( IOException e ) {
			sp.close();
			return (byte)0;
		}

		try {
			// First assumes the logger is already awake at 9600 baud. In that case it answers
			// READ_FIRMWARE with the confirmation byte and then its type byte.
			os.write(READ_FIRMWARE);
		} catch ( IOException e ) { }

		try {
			Thread.sleep(SYNC3_WAIT_TIME);
		} catch (InterruptedException ex) { }

		try {
			// read() returns 0 to 255 while the constants are bytes. The comparison still works
			// because both confirmation bytes are below 0x80.
			if ( (is.available() > 0) && (is.read() == CONFIRM_FIRMWARE) ) {
				// Careful - only read Logbook firmware has two bytes response
				byte loggerID = (byte)is.read();
				is.close();
				os.close();
				sp.close();
				return loggerID;
			}
		} catch ( IOException e ) { }

		// No answer, so send the short and long zero sequences, then try to set the baud rate.
		try {
			os.write(SHORT_RESET);
		} catch ( IOException e ) { }

		try {
			Thread.sleep(SYNC_WAIT_TIME);
		} catch (InterruptedException ex) { }

		try {
			os.write(RESET);
		} catch ( IOException e ) { }

		try {
			Thread.sleep(STND_WAIT_TIME);
		} catch ( InterruptedException e ) { }

		// Up to five SET_BAUD_9600 attempts, each given 90 ms to answer.
		for (int i=0; i < 5; i++) {
			try {
				os.write(SET_BAUD_9600);
			} catch( IOException e ) { continue; }

			try {
				Thread.sleep(LONG_WAIT_TIME);
			} catch ( InterruptedException e ) { }

			try {
				if ( (is.available() > 0) && (is.read() == CONFIRM_BAUD_9600) ) {
					// Skips the two bytes that follow the confirmation, matching the two data
					// bytes Logger.reset expects after SET_BAUD_9600.
					is.skip(2);
					os.write(READ_FIRMWARE);
					try {
						Thread.sleep(SYNC_WAIT_TIME);
					} catch ( InterruptedException e) {}
					// Waits up to LONG_WAIT_TIME for the answer; without one, tries again.
					long deadline = System.currentTimeMillis() + LONG_WAIT_TIME;
					while (is.available() == 0 && System.currentTimeMillis() < deadline) { }
					if (is.available() == 0 || is.read() != CONFIRM_FIRMWARE) continue;
					byte loggerID = (byte)is.read();
					is.close();
					os.close();
					sp.close();
					return loggerID;
				}
			} catch ( IOException e ) { }
		} // next attempt

		try {
			is.close();
			os.close();
			sp.close();
		} catch (Exception e) { }

		return (byte)0;

	} 

	/**
	 * Maps the type byte from the READ_FIRMWARE reply to a description. Any unlisted value is
	 * described as "Unknown device".
	 */
	private LoggerIdentifier(byte loggerType, CommPortIdentifier loggerPortID) {
		String loggerTypeString;
		switch (loggerType) {
		case VB_BASIC:
			loggerTypeString = "LogBook Basic Configuration";
			break;
		case VB_REMOTE:
			loggerTypeString = "LogBook with remote capability";
			break;
		case VB_CONTROL:
			loggerTypeString = "LogBook with control capability";
			break;
		case VB_TIMING:
			loggerTypeString = "LogBook with timing, remote & control capability";
			break;
		case VB_FULL:
			loggerTypeString = "LogBook with remote & control capability";
			break;
		case LB_ML:
			loggerTypeString = "LogBook ML";
			break;
		case LB_XD:
			loggerTypeString = "LogBook XD";
			break;
		case CL50:
			loggerTypeString = "Philip Harris CL50";
			break;
		case CL200:
			loggerTypeString = "Philip Harris CL200";
			break;
		case CL400:
			loggerTypeString = "Philip Harris CL400";
			break;
		case C_CUBE:
			loggerTypeString = "UniLab Control Cube";
			break;
		case UI:
			loggerTypeString = "Universal Interface";
			break;
		case DL_PLUS:
			loggerTypeString = "Dl Plus";
			break;
		default:
			loggerTypeString ="Unknown device";
		}
		this.loggerType = loggerType;
		this.thisLoggerPortId = loggerPortID;
		this.loggerDescription = loggerTypeString+" on "+loggerPortID.getName();
	}


	public byte getLoggerType() {
		return this.loggerType;
	}

	public String getPortName() {
		return thisLoggerPortId.getName();
	}

	public CommPortIdentifier getPortId() {
		return this.thisLoggerPortId;
	}

	public String getLoggerDescription() {
		return this.loggerDescription;
	}

	/**
	 * Reopens the port under the owner name "jDisc" and builds the matching Logger, which resets
	 * and syncs the hardware in its constructor. Types other than 49, 51, 53, 54, 55 and 56 close
	 * the port again and give null.
	 */
	public Logger open()
	throws LoggerUnavailableException {
		SerialPort sp = null;
		InputStream is = null;
		OutputStream os = null;
		
		
		try {
			sp = (SerialPort)thisLoggerPortId.open("jDisc",2000);
			is = sp.getInputStream();
			os = sp.getOutputStream();
			switch (this.loggerType) {
				case VB_BASIC: {
					return new Logbook(sp, loggerDescription);
				}
				case VB_REMOTE: {
					return new Logbook(sp, loggerDescription);
				}
				case VB_CONTROL: {
					return new Logbook(sp, loggerDescription);
				}
				case VB_TIMING: {
					return new Logbook(sp, loggerDescription);
				}
				case VB_FULL: {
					return new Logbook(sp, loggerDescription);
				}
				case LB_ML: {
					return new LogbookML(sp, loggerDescription);
				}
				default:
					sp.close();
					return null;
      }
    } catch (Exception e) {
			// Any failure, including a failed sync in the Logger constructor, is rethrown as
			// LoggerUnavailableException after trying to close the streams and the port.
			e.printStackTrace();
    	try {
				if (os != null) os.close();
				if (is != null) is.close();
				sp.close();
			} catch (Exception ex) { }
    	throw new LoggerUnavailableException(e.getMessage());
		}
    	
	}
}
