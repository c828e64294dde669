/*
 * Drives Logbook-type loggers through the LogbookStandIn program on a virtual port: periodic reads
 * through IntervalLoggerReader, raw values, the clock, battery and power commands, an unanswered
 * command and memory locking. open() is shared with LoggingTest and RemoteRecordingTest. It
 * identifies the logger on LoggerIdentifierTest.PORT, opens the first identifier and loads the
 * sensors from sensors.res.
 */
package uk.co.cyderix.loggers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import standin.VirtualPort;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.org.telleza.util.IntervalLoggerReader;
import uk.org.telleza.util.LoggerUtil;
import uk.org.telleza.util.Observer;

public class LogbookTest {

	/** Opens the logger the stand-in plays, with the sensors of sensors.res, as LoggerUtil does. */
	static Logger open() throws Exception {
		// The sensor file is set before initSensors, so the sensors come from sensors.res;
		// elementAt(0) throws if nothing was identified.
		LoggerUtil.setSensorFile("sensors.res");
		Logger logger = ((LoggerIdentifier) LoggerIdentifierTest.identify().elementAt(0)).open();
		LoggerUtil.initSensors(logger);
		return logger;
	}

	@Test
	public void readLoggerPathReadsDisplayValues() throws Exception {
		try (VirtualPort port = VirtualPort.standIn(LoggerIdentifierTest.PORT, "LogbookStandIn",
				"type=1 sensor1=2/1 sensor2=3/16 ch1=0/32768/65472 ch2=32768")) {
			Logger logger = LoggerUtil.findLogger();
			final List<List<String>> readings = new ArrayList<List<String>>();
			final boolean[] finished = {false};
			// The observer copies each update's strings and records the finished call; run() is
			// called directly, so all three reads are done on this thread before the assertions.
			IntervalLoggerReader reader = new IntervalLoggerReader(logger, new Observer() {
				public void update(String[] data) {
					readings.add(new ArrayList<String>(Arrays.asList(data)));
				}
				public void finished() {
					finished[0] = true;
				}
			}, 3);
			reader.setReadInterval(10);
			reader.run();
			logger.close();
			assertTrue(finished[0]);
			assertEquals(3, readings.size());
			// Each update has five entries: the display strings of the two sensors, then null for
			// the channels with no sensor. Channel 2 stays at 316.0 because ch2 gives one raw
			// value, while channel 1 follows its three.
			assertEquals(Arrays.asList("-20.0", "316.0", null, null, null), readings.get(0));
			assertEquals(Arrays.asList("45.1", "316.0", null, null, null), readings.get(1));
			assertEquals(Arrays.asList("110.0", "316.0", null, null, null), readings.get(2));
			assertArrayEquals(new String[] {"Temperature", "Light"}, reader.getSensorNames());
		}
	}

	@Test
	public void rawReadingsKeepEachChannelsLowBits() throws Exception {
		try (VirtualPort port = VirtualPort.standIn(LoggerIdentifierTest.PORT, "LogbookStandIn",
				"ch1=32832 ch2=32832 ch3=65472 ch4=128")) {
			Logger logger = open();
			assertArrayEquals(new int[] {32832, 32832, 65472, 128}, logger.readRawValues());
			logger.close();
		}
	}

	@Test
	public void dateSetIsReadBackToTheFourSecondStep() throws Exception {
		try (VirtualPort port = VirtualPort.standIn(LoggerIdentifierTest.PORT, "LogbookStandIn", "")) {
			Logger logger = open();
			// The time set is 10:00:03.999. The read-back must lie within 999 ms of 3999 ms
			// earlier, that is, between 09:59:59.000 and 10:00:00.998, which is the set time
			// brought down to the four-second step at 10:00:00.
			Calendar date = new GregorianCalendar(2026, Calendar.DECEMBER, 17, 10, 0, 3);
			date.set(Calendar.MILLISECOND, 999);
			logger.setDate(date);
			Calendar read = logger.getDate();
			assertEquals(date.getTimeInMillis() - 3999, read.getTimeInMillis(), 999);
			try {
				// The earlier date must be refused with a LoggerException whose message is "Date
				// out of range".
				logger.setDate(new GregorianCalendar(1999, Calendar.DECEMBER, 31));
				fail("a date before 2000 is out of range");
			} catch (LoggerException e) {
				assertEquals("Date out of range", e.getMessage());
			}
			logger.close();
		}
	}

	@Test
	public void batteryAndPowerCommands() throws Exception {
		String[][] cases = {{"254", "5"}, {"180", "2"}};
		for (String[] c : cases) {
			try (VirtualPort port = VirtualPort.standIn(LoggerIdentifierTest.PORT, "LogbookStandIn", "battery=" + c[0])) {
				Logger logger = open();
				assertEquals(Integer.parseInt(c[1]), logger.getBatteryStrength());
				logger.stayAwake();
				logger.powerDown();
				logger.close();
			}
		}
	}

	@Test(timeout = 30000)
	public void commandLeftUnansweredTimesOut() throws Exception {
		// With the mute argument, stayAwake gets no answer and must fail with a
		// LoggerResponseException; the logger is still closed afterwards.
		try (VirtualPort port = VirtualPort.standIn(LoggerIdentifierTest.PORT, "LogbookStandIn", "mute=112")) {
			Logger logger = open();
			try {
				logger.stayAwake();
				fail("nothing answered");
			} catch (LoggerResponseException e) {
				assertEquals("Timed out", e.getMessage());
			}
			logger.close();
		}
	}

	@Test
	public void memoryLocksAndUnlocks() throws Exception {
		// Logger types 1 and 8 are both checked; lockMemory and unlockMemory each return the
		// locked state that isMemoryLocked reports after the call.
		for (String type : new String[] {"1", "8"}) {
			try (VirtualPort port = VirtualPort.standIn(LoggerIdentifierTest.PORT, "LogbookStandIn", "type=" + type)) {
				Logger logger = open();
				assertFalse(logger.isMemoryLocked());
				assertTrue(logger.lockMemory());
				assertTrue(logger.isMemoryLocked());
				assertFalse(logger.unlockMemory());
				assertFalse(logger.isMemoryLocked());
				logger.close();
			}
		}
	}
}
