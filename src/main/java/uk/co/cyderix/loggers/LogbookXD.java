/*
 * Logger subclass whose every override answers with a fixed value and sends nothing to the port:
 * null for arrays and streams, 0 for numbers, false for booleans. Only the constructor reaches the
 * superclass, so the port and name are all the state it sets up.
 */
package uk.co.cyderix.loggers;

import javax.comm.SerialPort;

import uk.co.cyderix.io.DataPoint;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.loggers.exceptions.FastTimeOutException;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerMemoryFullException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;

public class LogbookXD extends Logger {

	protected LogbookXD(SerialPort port, String name)
			throws LoggerException {
		super(port, name);
	}

	@Override
	public DataPoint[] fastLogOneChannel(int channel, int triggerType,
			int preTrigger, int threshold, int timePerPoint, int numPoints)
			throws LoggerMemoryFullException, FastTimeOutException {
		// Returns null, not an empty array, so callers must null-check before reading the result.
		return null;
	}

	@Override
	public DataPoint[] fastLogTwoChannel(int channel, int triggerType,
			int preTrigger, int threshold, int timePerPoint, int numPoints)
			throws LoggerMemoryFullException, FastTimeOutException {
		return null;
	}

	@Override
	public int getBatteryStrength() throws LoggerResponseException,
			LoggerIOException {
		return 0;
	}

	@Override
	public double getMinLogInterval() {
		// With a minimum of 0, a check like interval < getMinLogInterval() rejects only negative
		// intervals.
		return 0;
	}

	@Override
	public int getOneChannelFastNumPoints(int channel) {
		return 0;
	}

	@Override
	public int[] getOneChannelFastTimes() {
		return null;
	}

	@Override
	public LogStream getRemoteRecording(RemoteRecord record)
			throws LoggerIOException, LoggerResponseException {
		return null;
	}

	@Override
	public RemoteRecord[] getRemoteRecords() throws LoggerIOException,
			LoggerResponseException {
		// Null here means callers cannot loop over the records without a null check.
		return null;
	}

	@Override
	public int getTwoChannelFastNumPoints(int channel) {
		return 0;
	}

	@Override
	public int[] getTwoChannelFastTimes() {
		return null;
	}

	@Override
	public boolean isMemoryLocked() throws LoggerIOException,
			LoggerResponseException {
		// isMemoryLocked, lockMemory and unlockMemory all return false, so a caller cannot tell
		// lock states apart.
		return false;
	}

	@Override
	public boolean lockMemory() throws LoggerIOException,
			LoggerResponseException {
		return false;
	}

	@Override
	public LogStream log(double interval) throws LoggerIOException,
			LoggerResponseException {
		return null;
	}

	@Override
	public boolean stopLog() {
		return false;
	}

	@Override
	public boolean unlockMemory() throws LoggerIOException,
			LoggerResponseException {
		return false;
	}

}
