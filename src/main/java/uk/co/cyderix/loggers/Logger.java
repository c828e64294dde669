package uk.co.cyderix.loggers;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import uk.co.cyderix.io.DataPoint;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.loggers.exceptions.FastTimeOutException;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerMemoryFullException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.sensors.DefaultSensorResource;
import uk.co.cyderix.sensors.Sensor;
import uk.co.cyderix.sensors.SensorResource;
import uk.co.cyderix.sensors.SensorResourceException;

/**
 * Base class for a serial-attached logger. Each request goes through sendBytes, which expects the
 * logger to answer with the command byte minus one, followed by any data bytes.
 */
public abstract class Logger implements RemoteLogTypes {

	public static final int BATT_CRITICAL = 0;
	public static final int BATT_EMPTY = 1;
	public static final int BATT_LESS_ONE_THIRD = 2;
	public static final int BATT_ONE_TO_TWO_THIRDS = 3;
	public static final int BATT_MORE_TWO_THIRDS = 4;
	public static final int BATT_HEALTHY = 5;
	public static final int BATT_MAINS = 6;
	
	/**
	 * Fast logging intervals in microseconds. Each entry is roughly double the one before.
	 */
	public static final int[] FAST_MICRO_SECOND_TIMES =
		{61,122,244,488,976,1950,3900,7800,15600,31200};
	
	/**
	 * Filled in the static block with 100 zero bytes. reset sends it after the wake-up bytes.
	 */
	protected static byte[] RESET_COMMAND;
	protected static byte[] USB_WAKEUP={0,0};
	protected static final int TIMEOUT_DELAY = 10000;
	protected static final byte[] SET_BAUD_9600 = {0x3C};
	protected static final byte[] CONFIRM_BAUD_9600 = {0x3B};
	protected static final byte[] READ_FIRMWARE = {0x30};
	protected static final byte[] CONFIRM_FIRMWARE = {0x2F};
	protected static final byte[] READ_SENSORS = {0x54};
	protected static final byte[] READ_RANGES = {(byte)0x8A};
	protected static final byte[] READ_DATE = {(byte)0x84};
	protected static final byte[] POWER_DOWN = {0x74};
	protected static final byte[] STAY_AWAKE = {0x70};
	protected static final byte[] READ_VALUES = {0x40};
	protected static final byte[] READ_BATTERY = {0x72};
	protected static final byte[] GET_DATA_HEADER = {(byte)0x88};
	protected static final byte[] POWER_UP_SENSORS = {0x36};
	protected static final byte ADMINISTRATE_MEMORY = (byte)0xEE;
	
	protected static final int SYNC_WAIT_TIME = 5;
	protected static final int STND_WAIT_TIME = 50;
	protected static final int SETBAUD_WAIT_TIME = 70;
	protected static final int SHORT_WAIT_TIME = 100;
	protected static final int COMM_BREAK = 320;	
	/**
	 * Masks that pick each channel's pair of bits out of the fifth byte of a READ_VALUES reply,
	 * channel 1 first.
	 */
	protected static final int SHIFT_INTS[] = {0xC0,0x30,0x0C,0x03};
	
	protected static final long SEVENTEEN_SECONDS = 17 * 1000;

	protected static final String IO_INIT_FAIL = "Failed to initialize IO";
	protected static final String DATE_OUT_OF_RANGE = "Date out of range";
	protected static final String INVALID_FAST_TIME = "Not a valid fast time interval for this Logger";
	protected static final String IO_FAIL = "IO Failure";
	protected static final String BROKEN_SERIAL = "Serial port is not responding correctly";
	

	static {
		// The sensor resource and chooser are static, so every Logger shares them. The setters
		// below replace them for all loggers at once.
		RESET_COMMAND = new byte[100];
		for (int i = 0; i < 100; i++) {
			RESET_COMMAND[i] = 0;
		}
		sensorResource = new DefaultSensorResource();
		blueBoxChooser = new DefaultBlueBoxChooser();
	}
	
	/**
	 * The SensorResource used by all the loggers to map canonical sensor
	 * identification information returned by the logger hardware to a Sensor
	 * object implementing appropriate behaviour.
	 */
	protected static SensorResource sensorResource;
	
	/**
	 * The BlueBoxChooser used by all the loggers to select either Remote Logging
	 * runs identified by blue boxes or to select a "run this experiment" which
	 * identifies a single channel only wired or faked experiment.
	 */
	protected static BlueBoxChooser blueBoxChooser;
	

	protected SerialPort serialPort;	
	protected ExtendedDataInputStream is;
	protected DataOutputStream os;
	
	protected SensorResource sensRes;
	protected String name;
	protected Sensor[] sensors;

	/**
	 * Opening a Logger talks to the hardware. reset runs inside this constructor and throws if the
	 * logger cannot be synced. Because it is called here, it runs before any subclass constructor
	 * body.
	 */
	protected Logger(SerialPort serialPort, String name) throws LoggerException {
		this.serialPort = serialPort;
		try {
			is = new ExtendedDataInputStream(this.serialPort.getInputStream());
			os = new DataOutputStream(this.serialPort.getOutputStream());
		}
		catch(IOException e) {
			throw new LoggerException(IO_INIT_FAIL);
		}	
		this.name = name;
		// Four fixed channel slots. A null slot means no sensor on that channel.
		sensors = new Sensor[4];
		reset();
	}
	
	public Sensor[] getSensors() {
		// Returns a copy of the slot array, so callers cannot replace the sensors held here. The
		// Sensor objects themselves are shared.
		Sensor[] sensors = new Sensor[4];
		for (int i = 0; i < 4; i++) sensors[i] = this.sensors[i];
		return sensors;
	}

	/**
	 * Reads sensor ids and ranges for all four channels and rebuilds the slots only if something
	 * differs. Returns false and leaves every slot untouched when nothing changed.
	 */
	public boolean refreshSensorList() throws LoggerResponseException, LoggerIOException, SensorResourceException {
		System.out.println("Logger: refreshSensorList()");
		int[] readings = sendBytes(READ_SENSORS,4);
		int[] ranges = sendBytes(READ_RANGES,4);
		for (int i = 0; i < 4; i++) {
			// A zero range on a sensor id below 20 is treated as range 1, so both the comparison
			// and the lookup below see 1.
			if ((ranges[i] == 0) && (readings[i] < 20)) ranges[i] = 1;
		}
		
		boolean sensorsHaveChanged = false;
		for (int i = 0; i < 4; i++) {
			Sensor previousSensor = this.sensors[i];
			// An id of 255 marks an empty channel.
			if (readings[i] == 255) {
				if (previousSensor != null) {
					sensorsHaveChanged = true;
					break;
				}
			} else {
				if (previousSensor == null) {
					sensorsHaveChanged = true;
					break;
				}
				if ((previousSensor.getSensorId() != readings[i]) || (previousSensor.getSensorRange() != ranges[i])) {
					sensorsHaveChanged = true;
					break;
				}
			}
		}
		
		if (!sensorsHaveChanged) return sensorsHaveChanged;
		
		for (int i = 0; i < 4; i++) {
			if (readings[i] != 255) {
				System.out.println("Sensor "+(i+1)+" is a valid sensor id");
				System.out.println("Sensor "+(i+1)+" has id "+readings[i]+" and range "+ranges[i]);
				// Slots whose id and range still match keep their existing Sensor object.
				if (sensors[i] == null || (sensors[i].getSensorId() != readings[i]) || (sensors[i].getSensorRange() != ranges[i])) {
					Sensor newOne;
					try {
						// The lookup is given the 1-based channel number. A failed lookup empties
						// the slot instead of aborting the refresh.
						newOne = sensorResource.getSensor(readings[i],ranges[i],i+1);
						sensors[i] = newOne;	
					} catch (Exception e) {
						System.out.println("Exception looking up sensor ");
						System.out.println(e.getClass());
						sensors[i] = null;
					}
				}
			} else {
				System.out.println("Sensor number 255");
				this.sensors[i] = null;
			}
		}
		
		try {
			// Discards any unread bytes so the next command starts with an empty input buffer.
			is.skip(is.available());
		} catch (IOException e) {
			throw new LoggerIOException(e.getMessage());
		}
		return sensorsHaveChanged;	
	}
	
	public int[] readRawValues() throws LoggerResponseException, LoggerIOException {
		// A READ_VALUES reply is five data bytes: one high byte per channel, then a shared byte
		// holding the low bits.
		return combineSensorReadings(sendBytes(READ_VALUES,5));
	}

	public Number[] readSavableValues() throws LoggerResponseException, LoggerIOException {
		int[] rawValues = readRawValues();
		Number[] savableNumbers = new Number[4];
		for (int i = 0; i < 4; i++) {
			if (sensors[i] != null) {
				Sensor sensor = sensors[i];
				// The raw value is picked by the sensor's own channel number, not by slot index.
				savableNumbers[i] = sensor.manipulateToSavableNumber(rawValues[sensor.getChannel()-1]);
			} else {
				savableNumbers[i] = null;
			}
		}
		return savableNumbers;
	}
	
	public Number[] readScaledValues() throws LoggerResponseException, LoggerIOException {
		int[] rawValues = readRawValues();
		Number[] displayNumbers = new Number[4];
		for (int i = 0; i < 4; i++) {
			if (sensors[i] != null) {
				Sensor sensor = sensors[i];
				displayNumbers[i] = sensor.manipulateToDisplayNumber(rawValues[sensor.getChannel()-1]);
			} else {
				displayNumbers[i] = null;
			}
		}
		return displayNumbers;
	}
	
	public String[] readDisplayValues() throws LoggerResponseException, LoggerIOException {
		int[] rawValues = readRawValues();
		String[] displayStrings = new String[4];
		for (int i = 0; i < 4; i++) {
			if (sensors[i] != null) {
				Sensor sensor = sensors[i];
				displayStrings[i] = sensor.manipulateToString(rawValues[sensor.getChannel()-1]);
			} else {
				displayStrings[i] = null;
			}
		}
		for (int i = 0; i < displayStrings.length; i++) {
			System.out.println("Sensor "+i+" says "+displayStrings[i]);
		}
		System.out.println("About to return from readDisplayValues");
		return displayStrings;
	}


	public abstract double getMinLogInterval();

	public abstract LogStream log(double logInterval)
	throws LoggerIOException, LoggerResponseException;
	
	public abstract boolean stopLog();
	
	public abstract int[] getOneChannelFastTimes();
	
	public abstract int[] getTwoChannelFastTimes();
	
	public abstract int getOneChannelFastNumPoints(int timeIndex);
	
	public abstract int getTwoChannelFastNumPoints(int timeIndex);

	public abstract DataPoint[] fastLogOneChannel(int timeIndex, int secondsOffset,
			int numPoints, int channel, int minutes, int seconds)
			throws
				LoggerMemoryFullException,
				FastTimeOutException;

	public abstract DataPoint[] fastLogTwoChannel(int timeIndex, int secondsOffset,
		int numPoints, int channel, int minutes, int seconds)
		throws
		LoggerMemoryFullException,
		FastTimeOutException;
		
	public abstract RemoteRecord[] getRemoteRecords()
	throws LoggerIOException, LoggerResponseException;
	
	public abstract LogStream getRemoteRecording(RemoteRecord remoteRecord)
	throws LoggerIOException, LoggerResponseException;

	
	public static void setSensorResource(SensorResource sensRes) {
		sensorResource = sensRes;
	}
	
	public static SensorResource getSensorResource() {
		return sensorResource;
	}

	public static void setBlueBoxChooser(BlueBoxChooser bbChooser) {
		blueBoxChooser = bbChooser;
	}
	
	public static BlueBoxChooser getBlueBoxChooser() {
		return blueBoxChooser;
	}
		

	/**
	 * Resets and syncs the current Logger connected to this object.
	 *
	 * @exception LoggerException,
	 */
	public void reset()
	throws LoggerException {
		
		System.out.println("reset: Checking for awake logger");
		try {
			// An awake logger answers within 20 ms and an asleep one gives no reply. The failure
			// is ignored because the full wake-up sequence below runs either way.
			sendBytes(READ_FIRMWARE,2,20);
		} catch (LoggerException e) {
			// careful here, if the logger is asleep, we will get no reponse.
			System.out.println("LoggerException!");
		}
		System.out.println("Ignoring logger awake response!");
		
		
		boolean synced = false;

		
		try {
			// The sync sequence is sent at 9600 baud, 8 data bits, 1 stop bit, no parity.
			serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8,SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
		} catch (UnsupportedCommOperationException e) {
			throw new LoggerIOException(BROKEN_SERIAL);
		}

		try {
		// Write failures for the wake-up and reset bytes are ignored. Only the sync loop decides
		// success.
		sendBytesNoResponse(USB_WAKEUP);
		} catch (LoggerIOException e) {
			// don't care really care what happens here.
		}

			try {
				 Thread.sleep(SYNC_WAIT_TIME);
			} catch (InterruptedException ex) { }

		try {
			sendBytesNoResponse(RESET_COMMAND);
		} catch (LoggerIOException e) {
			// don't care really care what happens here.
		}	
			
		try {
			Thread.sleep(STND_WAIT_TIME);
		} catch (InterruptedException ex) { }		

		try {
			// Drops whatever the logger sent after the reset bytes, so it is not mistaken for the
			// first SET_BAUD reply.
			is.skip(is.available());
		} catch ( IOException ex ) { }
		
		// Up to ten attempts. Each sends SET_BAUD_9600 with an 80 ms limit, then READ_FIRMWARE,
		// and both must be confirmed in the same attempt. Input is drained after each failed
		// attempt.
		for (int i = 0; i < 10; i++) {
			System.out.println("Sync attempt "+i);
			try {
				System.out.println("About to send SET_BAUD");
				sendBytes(SET_BAUD_9600,2,80);
				System.out.println("Finished set baud");
				System.out.println("About to send READ_FIRMWARE");
				sendBytes(READ_FIRMWARE,2);				
				System.out.println("Finsihed READ_FIRMWARE");	
				synced = true;
				break;
			}
			catch(LoggerException e) {
				// Not synced this time or no response
				System.out.println("Exception during sync: "+e.getMessage());
				try {
					is.skip(is.available());
				} catch ( IOException ex ) { }					
			}
		} // next sync attempt
		if (!synced) throw new LoggerException("Did not acheive sync with logger");
		
		// Sensors are powered up only after a successful sync.
		sendBytes(POWER_UP_SENSORS,0);
	
	}

	/**
	 * Causes the Logbook to stay awake by sending the STAY_AWAKE command.
	 * Only the confirmation byte is expected in response.
	 *
	 *
	 * @exception LoggerIOException
	 * @exception LoggerResponseException
	 */
	public void stayAwake()
	throws LoggerIOException, LoggerResponseException {
		sendBytes(STAY_AWAKE,0);
	}

	/**
	 * Causes the Logbook to power down immedaitely by sending the POWER_DOWN command.
	 * Only the confirmation byte is expected in response.
	 *
	 *
	 * @exception LoggerIOException
	 * @exception LoggerResponseException
	 */
	public void powerDown()
	throws LoggerIOException, LoggerResponseException {
		sendBytes(POWER_DOWN,0);
	}
			

	/**
	 * Sets the date and time on the Logbook. It is the responsibility of the caller
	 * to accommodate small delays between the logger date changing and the Logbook
	 * recieving the new date.
	 *
	 * @param Calendar date the new Calendar containing the date.
	 *
	 * @exception LoggerException DATE_OUT_OF_RANGE
	 * @exception LoggerIOException
	 * @exception LoggerResponseException
	 */
	public void setDate(Calendar date)
	throws LoggerException, LoggerIOException, LoggerResponseException {
		// Dates before midnight on 1 January 2000, local time, are rejected, because the logger
		// counts days from that point.
		Calendar millenium = new GregorianCalendar();
		millenium.set(2000,0,1,0,0,0);
		if ( date.before(millenium) ) {
			throw new LoggerException(DATE_OUT_OF_RANGE);
		}
		// Moves the start to the target's time of day, to the millisecond, so the loop below
		// counts whole days only.
		millenium.set(2000,0,1,date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE),
				 date.get(Calendar.SECOND));
		millenium.set(Calendar.MILLISECOND, date.get(Calendar.MILLISECOND));
		int days = 0;
		while (millenium.before(date)) {
			millenium.add(Calendar.DAY_OF_YEAR,1);
			days++;
		}
		System.out.println("hours: "+date.get(Calendar.HOUR));
		System.out.println("minutes: "+date.get(Calendar.MINUTE));
		System.out.println("seconds: "+date.get(Calendar.SECOND));
		// the logger counts time of day in 4 second units
		int seconds =
			((60*(60*date.get(Calendar.HOUR_OF_DAY) +
			 date.get(Calendar.MINUTE)) +
			 date.get(Calendar.SECOND)) / 4);
		// Sends command 0x82, then seconds and days, each as a big-endian 16-bit value. For
		// example, 10:00:03 gives 36003 / 4 = 9000, sent as 0x23, 0x28. A day count above 65535
		// loses its high bits in the byte casts.
		byte theBytes[] = new byte[5];
		theBytes[0] =(byte)0x82;
		theBytes[1] = (byte) (seconds / 256);
		theBytes[2] = (byte) (seconds % 256);
		theBytes[3] = (byte) (days / 256);
		theBytes[4] = (byte) (days % 256);
		sendBytes(theBytes,0);
	}

	/**
	 * Fetches the date and time from the Logbook and returns it in a Calendar instance.
	 *
	 * @return Calendar logger_date
	 *
	 * @exception LoggerIOException
	 * @exception LoggerResponseException
	 */
	public Calendar getDate()
	throws LoggerIOException, LoggerResponseException {
		int response[] = sendBytes(READ_DATE,4);
		// Inverse of setDate. The time field is in 4-second units, so the result is always a
		// multiple of 4 seconds; 9000 gives 36000 seconds, i.e. 10:00:00.
		int seconds = 4 * (256*response[0] + response[1]);
		int days = 256*response[2] + response[3];
		System.out.println("DATE FROM LOGGER: "+days+" days "+seconds+" seconds");
		return calFromDaysSeconds(days, seconds);
	}

	public abstract boolean isMemoryLocked()
	throws LoggerIOException, LoggerResponseException;
	
	public abstract boolean lockMemory()
	throws LoggerIOException, LoggerResponseException;
	
	public abstract boolean unlockMemory()
	throws LoggerIOException, LoggerResponseException;
	
	
	/**
	 * Closes the streams used by this Logbook and closes the SerialPort.
	 *
	 */
	public void close() {
		// If one close throws, the ones after it are not attempted and the exception is discarded.
		try {
			is.close();
			os.close();
			serialPort.close();
		} catch (Exception e) { }
	}

	/**
	 * Obtains what the Logbook considers to be its current battery strength.
	 * This must be a constant integer as defined in BATT_... constants.
	 *
	 * @return int battery_strength
	 *
	 * @exception LoggerResponseException
	 * @exception LoggerIOException
	 */
	public abstract int getBatteryStrength()
	throws LoggerResponseException, LoggerIOException;

	/**
	 * Writes without reading any reply. Used for wake-up and reset bytes, which get no
	 * confirmation.
	 */
	protected synchronized void sendBytesNoResponse(byte bytes[])
	throws LoggerIOException {
		try {
			os.write(bytes);
		} catch (IOException e) {
			throw new LoggerIOException(e.getMessage());
		}
	}

	/**
	 * A generic method to send bytes to the Logbook and return an array of integers
	 * identifiying the Logbook's response.
	 *
	 * @param byte command[] the command to be communicated
	 * @param int expected_response_length the length of response expected on success
	 * @param int wait_time gives the method a specified time over which nothing is received
	 * 			before a timeout response is generated.
	 *
	 * @return int logger_response[]
	 *
	 * @exception LoggerResponseException if the response is not equal to command and of expected length
	 * @exception LoggerIOException
	 */
	protected synchronized int[] sendBytes(byte command[], int expectedResponseLength, long maxResponseTime)
		throws LoggerResponseException, LoggerIOException {
		int response[];
		// Returns only the data bytes; the confirmation byte is checked and stripped. A wrong
		// confirmation or a timeout throws LoggerResponseException, and an I/O error throws
		// LoggerIOException.
		long milliTime = maxResponseTime + System.currentTimeMillis();
		boolean complete = false;
		boolean timedOut = false;
		// One extra slot at index 0 for the confirmation byte.
		response = new int[expectedResponseLength+1];

		try {
			 // Stale bytes from an earlier exchange are discarded first, so they cannot be read as
			 // this reply.
			 is.skip(is.available());
			 os.write(command);
			 long now = System.currentTimeMillis();
			 // Busy-polls available() until the confirmation byte and the data bytes have arrived
			 // or the deadline passes, with no sleep between polls.
			 while (!complete && !timedOut) {
			 	int avail = is.available();
			 	if (avail >= response.length) {
			 		complete = true;
			 	} else {
			 		if (now >= milliTime) timedOut = true;
				}
				now = System.currentTimeMillis();
			}

			 if (timedOut) {
			 	try {
					// Drains any partial reply so it is not read as part of the next command's
					// reply.
					is.skip(is.available());
				} catch (IOException ex) {}
			 	throw new LoggerResponseException("Timed out");
			}
			
			is.readUnsignedBytes(response);
			
			// The logger confirms with command[0] - 1: READ_FIRMWARE 0x30 expects 0x2F and READ_DATE
			// 0x84 expects 0x83. The comparison is done on bytes, so commands above 0x7F match
			// after sign extension.
			byte correctResponse = (byte)(command[0]-1);
			if ((byte)response[0] != correctResponse)
				throw new LoggerResponseException("Logger responded to "+command[0]+
				" with "+(byte)response[0]);
			
			// otherwise all is as it should be
			
			int[] shortResponse = new int[response.length-1];
			System.arraycopy(response,1,shortResponse,0,shortResponse.length);
			return shortResponse;

		} catch (IOException e) {
			 throw new LoggerIOException(e.getMessage());
		}
	}

	
	protected int[] sendBytes(byte command[], int expectedResponseLength)
		throws LoggerResponseException, LoggerIOException {
		// The default limit is TIMEOUT_DELAY, i.e. 10 seconds.
		return sendBytes(command, expectedResponseLength, TIMEOUT_DELAY);
	}
	
	protected void macUSBClobber() throws LoggerIOException {
		sendBytesNoResponse(USB_WAKEUP);
	}
	

	/**
	 * Calculates a Gregorian Calendar from the number of days after the millenium
	 * and the number of seconds after midnight and returns it as a Calendar instance.
	 *
	 * @param int days logger days since the millenium
	 * @param int seconds seconds after midnight of a given day at the millenium
	 */
	protected Calendar calFromDaysSeconds(int days, int seconds) {
		// Counts from midnight on 1 January 2000, local time. The seconds are added after the
		// days, so values of a day or more roll over into later days.
		Calendar cal = new GregorianCalendar();
		cal.set(2000,0,1,0,0,0);
		cal.add(Calendar.DAY_OF_YEAR, days);
		cal.add(Calendar.SECOND, seconds);
		return cal;
	}
		
	protected int[] combineSensorReadings(int readings[]) {
		// Overwrites readings[0..3] with the shifted high bytes, so the caller's array is changed.
		if (readings.length != 5) throw new IllegalArgumentException("combineSensorReadings accepts only arrays length 5");
		int returnReadings[] = new int[4];
		for (int i = 0; i < 4; i++) {
			// Each channel's two bits go to bits 7-6 of its reading. For example, readings[1] = 3
			// with readings[4] = 0x30 gives (3 << 8) + (0x30 << 2) = 768 + 192 = 960.
			int other = (readings[4] & SHIFT_INTS[i]) << (2 * i);
			readings[i] <<= 8;			
			returnReadings[i] = readings[i] + other;	
		}
		return returnReadings;
	}
	
}
