package uk.co.cyderix.loggers;

import java.io.IOException;
import java.util.Calendar;

import javax.comm.SerialPort;

import uk.co.cyderix.io.DataPoint;
import uk.co.cyderix.io.FinalizedException;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.NumTracksException;
import uk.co.cyderix.io.VectorLogStream;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.sensors.Sensor;
import uk.co.cyderix.sensors.SensorResourceException;

/**
 * Logbook variant that adds sub-second logging through a perpetual scan, reading of recordings
 * stored on the logger, and memory locking.
 */
public class LogbookML extends Logbook {
	protected static final byte PERPETUAL = (byte) 0xe2;
	protected static final byte[] REMOTE_CATALOGUE = new byte[]{(byte) 0x86};

	LogbookML(SerialPort port)throws LoggerException {
		super(port, "Logbook");
	}
	
	protected LogbookML(SerialPort port, String name)
			throws LoggerException {
		super(port, name);
	}
	
	public double getMinLogInterval(){
		return 0.01;
	}
	
	public LogStream log(double interval)throws LoggerIOException, LoggerResponseException{
		if(interval < getMinLogInterval())
			throw new IllegalArgumentException("Log interval must be >= to getMinLogInterval()");
		// Rejects intervals with a fraction of a millisecond, e.g. 0.0125 gives 12.5 ms.
		if(interval*1000 != (long)(interval*1000))//The logbook cannot log to a precision of less than 0.01 seconds
			throw new IllegalArgumentException("Log interval precision can be no greater than getMinLogInterval()");

		// Intervals of one second or more go to the inherited logging; only shorter ones use a
		// perpetual scan.
		if(interval < 1){//If less than a second, we must use a perpetual scan
			//Construct perpetual command
			int milliseconds = (int)(interval*1000);
			// Since the interval is under one second, milliseconds is at most 999 and fits two
			// bytes, e.g. 250 gives MSB 0, LSB 250.
			byte millisLSB = (byte)(milliseconds % 256);
			byte millisMSB = (byte)(milliseconds / 256);
			// The command opens with the PERPETUAL value and sends the interval high byte first.
			byte[] command = new byte[]{PERPETUAL, 0x04, 0x4, millisMSB, millisLSB};
			Calendar cal = Calendar.getInstance();
			// Capacity 1000 is only a starting size, since a perpetual scan has no fixed point
			// count.
			VectorLogStream stream = new VectorLogStream(cal, 1000, 4);//Since we are using a perpetual, we cannot be sure how many data points there are going to be
			Thread runner = new Thread(new PerpetualThread(milliseconds, stream));
			// The reader keeps going while logStream is non-null, so clearing logStream ends the
			// scan. It is set before the reader starts.
			logThread = runner;
			logStream = stream;
			runner.start();
			// No reply is awaited here; the scan data is read by the PerpetualThread.
			sendBytes(command, 0);//Tell the logbook 
			return stream;
		}
		return super.log(interval);
	}

	/**
	 * Counts catalogue entries until a 0 answer, then sends the same command that many times again
	 * to collect block numbers. This relies on the logger restarting its catalogue after the 0.
	 * Entries with a bad point count come back as null.
	 */
	public RemoteRecord[] getRemoteRecords()throws LoggerIOException, LoggerResponseException{
		
		//Count the catalogue entries until the logger answers with 0
		boolean notFound = true;
		int number = 0;
		while(notFound){
			System.out.println("Looking for headers");
			int[] response = sendBytes(REMOTE_CATALOGUE, 9);
			System.out.println("Response to remote catalogue");
			if(response[0] == 0){//No more recordings
				notFound = false;
			}else{
				number++;
			}
		}
		System.out.println("Determined there are " + number + " recordings");
		byte[] numbers = new byte[number];
		for(int i = 0;i<numbers.length;i++){
			int[] resp = sendBytes(REMOTE_CATALOGUE, 9);
			numbers[i] = (byte)resp[0];
		}
		System.out.println("Found the blocks");
		for(int i = 0;i<numbers.length;i++){
			System.out.print(numbers[i] + ",");
		}
		System.out.println("");
		
		RemoteRecord[] records = new RemoteRecord[number];
		byte[] command = new byte[2];
		command[0] = REMOTE_HEADERS;
		//For each block number, look up its header
		for(int i = 0;i<number;i++){
			System.out.println("Looking at the " + i +"th remote header");
			command[1] = numbers[i];
			int[] resp = sendBytes(command, 11);
			// Point count is high byte then low byte, e.g. 1 and 244 give 500.
			int points = resp[8]*256+resp[9];//TODO BIG ENDIAN LITTLE ENDIAN?
			if(points > 0 && points <= 501){//Fails if more than 501 values
				
				byte blockNumber = numbers[i];
				int logType = resp[6];//1 for auto, otherwise snapshot
				int interval = resp[7];
				int logTimeUnits = resp[0]*256+resp[1];
				// Stored in four-second units, e.g. 300 gives 1200 seconds.
				int logTime = 4*(logTimeUnits);//Resultion of four seconds!
				int dateDays = resp[2]*256+resp[3];
				Calendar startTime = calFromDaysSeconds(dateDays, logTime);
				System.out.println("Reording info: logtype: " + logType + " interval = " + interval + " time = " + logTime + " date: " + dateDays);
				
				Sensor[]sensors = new Sensor[4];
				// Reads four blocks, from three before the header up to the header itself. Channel
				// j+1 takes its sensor from bytes 4 and 5 of block number-3+j.
				int next = (numbers[i]-3);//Sensor entries start three blocks before the header
				
				for(int j = 0;j<4;j++){
					command[1] = (byte)next;
					resp = sendBytes(command, 11);
					try {
						sensors[j] = sensorResource.getSensor(resp[4], resp[5], j+1);
					} catch (SensorResourceException e) {
						// An unknown sensor leaves the channel null, and its readings are stored
						// as null.
						sensors[j] = null;
					}
					System.out.println("The next block pointer is " + resp[10]);
					next+=1;
					
				}
				records[i] = new RemoteRecord(blockNumber, sensors, startTime, logType, interval, points);
			}else{
				records[i] = null;
				//Bad recording, so lose the entry
				System.out.println("Number of points indicates bad recording");
			}
		}
		return records;
	}
	/**
	 * Reads 6-byte frames. The first 5 bytes become four channel values. Each point is timed by
	 * its index times the interval.
	 */
	protected class PerpetualThread implements Runnable{
		long time;//in milliseconds 
		VectorLogStream stream;
		Sensor[] sensors;
		private PerpetualThread(long time, VectorLogStream stream){
			this.time = time;
			this.stream = stream;
			// Sensors are fixed when the thread is built; later changes are not seen.
			sensors = getSensors();
		}
		public void run(){
			int availableBytes = 0;
			int[] b = new int[6];
			int[] vals = new int[5];
			long count = 0;
			byte[] stop = new byte[1];//Stop byte
			stop[0] = POWER_DOWN[0];
			while(logStream != null){
				availableBytes = 0;
				try {
					availableBytes = is.available();
				} catch (IOException e) {
				}
				// Waits for a whole 6-byte frame so that reads stay aligned to frame boundaries.
				if(availableBytes >= 6){//Read like nobody's business!
					try {
						is.readUnsignedBytes(b);
					} catch (IOException e) {
					}
					System.arraycopy(b, 0, vals, 0, 5);
					int[] new_vals = combineSensorReadings(vals);//Just transfer channels
					Number[] new_vals_n = new Number[4];
					for(int i = 0; i < 4; i++){
						if(sensors[i] != null){
							
							new_vals_n[i] = sensors[i].manipulateToSavableNumber(new_vals[i]);
						}else{
							new_vals_n[i] = null;
						}
					}
					
					try {
						// Time in seconds is count*time/1000, e.g. 250 ms at count 4 gives 1.0 s.
						stream.add(new DataPoint(new_vals_n, (((double)count*time)/1000),count));
						count++;
					} catch (FinalizedException e) {
					}catch (NumTracksException e) {
					}
				}
			}
			//Send the stop byte to end the perpetual scan
			System.out.println("Sent the stop message");
			try {
				// No reply is read here because frames may still be arriving ahead of the answer.
				sendBytesNoResponse(stop);//This just sends the stop command without asking for a reply
			} catch (LoggerException e1) {

			}
			availableBytes = 0;
			try {
				int lastAvailableBytes = 0;
				// Treats the stream as settled once the byte count stays the same across a sleep
				// of twice the interval, e.g. 500 ms for a 250 ms scan.
				while((availableBytes = is.available())!= lastAvailableBytes){//Repetitively compare bytes in a vain attempt to determine when stream is caught up to real time
					System.out.println("There are " + availableBytes + " bytes on the stream");
					lastAvailableBytes = availableBytes;
					try {
						Thread.sleep(2*time);
					} catch (InterruptedException e) {

					}
				}
				System.out.println("The stream is constant!");
				System.out.println("Count is " + count + " remaining bytes are " + is.available());
				// Drains frames only while more than a frame is waiting, leaving the last bytes
				// for the power-down check below.
				while(is.available() > 6){
					System.out.println("Still got some left overs!");
					is.readUnsignedBytes(b);
					System.arraycopy(b, 0, vals, 0, 5);
					int[] new_vals = combineSensorReadings(vals);//Just transfer channels
					Number[] new_vals_n = new Number[4];
					for(int i = 0; i < 4; i++){
						if(sensors[i] != null)
							new_vals_n[i] = sensors[i].manipulateToSavableNumber(new_vals[i]);
						else
							new_vals_n[i] = null;
					}
					try {
						stream.add(new DataPoint(new_vals_n, (((double)count*time)/1000),count));
						count++;
					} catch (FinalizedException e) {
					}catch (NumTracksException e) {
					}
				}
				//At this point the last bit of the stream is still not being read;
			} catch (IOException e) {
			}
			//Now, we have to deal with the horrible fact that after we stop the streams, we're not even 
			//guaranteed to get the I'm asleep.  Cannot sleep, cannot kill the IO threads, so let it be!
			try {
				System.out.println("Hoping for the correct I'm asleep answer");
				// One leftover byte is taken as the power-down answer, 0x73. In every case,
				// remaining bytes are discarded and the logger is reset.
				if(is.available() == 1){
					int readByte = is.readUnsignedByte();
					if(readByte != 0x73){
						System.out.println("Wrong answer to power down");
					}else{
						System.out.println("Right answer to power down");
					}
					try {
						is.skip(is.available());
					} catch (IOException e) {

					}
					try {
						reset();
					} catch (LoggerException e) {
						System.out.println("Exception whilst resetting");
					}
				}else{
					try {
						availableBytes = is.available();
						System.out.println("There are still more bytes " + availableBytes + " to be precise");
					} catch (IOException e) {
					}
					try {
						is.skip(is.available());
					} catch (IOException e) {
					}
					try {
						reset();
					} catch (LoggerException e) {
					}
				}
			} catch (IOException e) {
			}
			// Finalized so that nothing more can be added once the scan has ended.
			stream.finalize();//Just to make sure
		}	
	}
	
	public boolean  isMemoryLocked()throws LoggerIOException, LoggerResponseException{
		byte[]bytes= new byte[3];
		bytes[0] = ADMINISTRATE_MEMORY;
		bytes[1] = (byte)0;
		bytes[2] = (byte)0;
		int response_l = sendBytes(bytes, 1)[0];
		// Bit 1 of the reply reports the lock state.
		response_l = response_l & 0x2;
		if(response_l == 2)
			return true;
		return false;
	}
	
	/**
	 * Sends lock code 165 and returns whether bit 1 of the reply is set.
	 */
	public boolean lockMemory()throws LoggerIOException, LoggerResponseException{
		byte[] bytes= new byte[3];
		bytes[0] = ADMINISTRATE_MEMORY;
		bytes[1] = (byte)0;
		bytes[2] = (byte)165;
		int response_l = sendBytes(bytes, 1)[0];
		response_l = response_l & 0x2;
		if(response_l == 2)
			return true;
		return false;
	}
	/**
	 * Sends unlock code 90 and returns whether bit 1 of the reply is set.
	 */
	public boolean unlockMemory()throws LoggerIOException, LoggerResponseException{
		byte[] bytes= new byte[3];
		bytes[0] = ADMINISTRATE_MEMORY;
		bytes[1] = (byte)0;
		bytes[2] = (byte)90;
		int response_l = sendBytes(bytes, 1)[0];
		response_l = response_l & 0x2;
		if(response_l == 2)
			return true;
		return false;
	}
	/**
	 * Rereads the record's header and throws IllegalArgumentException if it holds 0 or more than
	 * 501 points. The loop count comes from the record, not from the reread header.
	 */
	public LogStream getRemoteRecording(RemoteRecord record)throws LoggerIOException, LoggerResponseException{
		byte[] command = new byte[2];
		command[0] = REMOTE_HEADERS;
		command[1] = (byte)(record.getBlockNumber());
		int[] resp = sendBytes(command, 11);
		int points = resp[8]*256+resp[9];//TODO Big endian little endias
		if(points != 0 && points <= 501){//501 points failsafe
			System.out.println("About to download!");
			if(resp[6] == 1){//Auto, handle it accordingly
				System.out.println("Downloading auto recording");
				VectorLogStream vls = new VectorLogStream(record.getStartTime(), record.getPoints(), 4);
				for(int i = 0;i<record.getPoints();i++){//Look in the catalogue
					System.out.println("Iteration auto" + i);
					// Each READ_REMOTE_VALS call returns the next 5-byte reading in sequence.
					int[] vres = sendBytes(READ_REMOTE_VALS, 5);
					int[] combined = combineSensorReadings(vres);
					Number[] ns = new Number[4];
					for(int j = 0;j<4;j++){
						if(record.getSensors()[j] != null)
							ns[j] = record.getSensors()[j].manipulateToSavableNumber(combined[j]);
						else ns[j] = null;
					}
					try {
						vls.add(new DataPoint(ns, i*record.getIntervalSeconds(),i));
					} catch (FinalizedException e) {
						//We've somehow managed to finalise it
					}
					catch (NumTracksException e) {
						//We told it to have 4 channels!!
					}
				}
				vls.finalize();
				return vls;
			}
			else{//Snapshot, handle it differently
				System.out.println("Downloading snapshot recording");
				VectorLogStream vls = new VectorLogStream(record.getStartTime(), record.getPoints(), 4);
				int[] values = new int[5];
				for(int i = 0;i<record.getPoints();i++){
					System.out.println("Snapshot iteration " + i);
					// A snapshot point is two consecutive reads, values then time. Reordering
					// these would swap them.
					int[] vres = sendBytes(READ_REMOTE_VALS, 5);
					int[] tres = sendBytes(READ_REMOTE_VALS, 5);
					System.out.println("ts: ");
					for(int j = 0;j<5;j++){
						System.out.print(tres[j] + " ");
					}
					System.arraycopy(vres, 0, values, 0, 5);
					int[] combined = combineSensorReadings(values);
					Number[] ns = new Number[4];
					for(int j = 0;j<4;j++){
						if(record.getSensors()[j] != null)
							ns[j] = record.getSensors()[j].manipulateToSavableNumber(combined[j]);
						else
							ns[j] = null;
					}
					//Time reading has a resolution of four seconds
					long s = (tres[0]*256+tres[1])*4;
					try {
						vls.add(new DataPoint(ns, s, i));
					} catch (FinalizedException e) {
						//It's not finalised
					}catch (NumTracksException e) {
						//We told it to have 4 channels!!
					}
				}
				vls.finalize();
				return vls;
			}
		}
		throw new IllegalArgumentException("Not a valid RemoteRecord");
	}
	
}
