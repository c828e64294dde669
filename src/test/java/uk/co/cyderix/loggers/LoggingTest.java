package uk.co.cyderix.loggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.VirtualPort;
import uk.co.cyderix.io.DataPoint;
import uk.co.cyderix.io.LogStream;

public class LoggingTest {
	static final String READINGS = "sensor1=2/1 ch1=0/32768/65472";

	/** Waits for the stream to be finalized, then takes all its points. */
	public static List<DataPoint> drain(LogStream stream) throws Exception {
		// Polls up to 100 times at 50 ms, about 5 s, and then fails if the stream is still not
		// finalized.
		for (int i = 0; i < 100 && !stream.isFinalized(); i++) Thread.sleep(50);
		assertTrue("stream finalized", stream.isFinalized());
		List<DataPoint> points = new ArrayList<DataPoint>();
		while (stream.isAvailable()) points.add(stream.next());
		return points;
	}

	static void assertRefused(Logger logger, double interval) throws Exception {
		try {
			logger.log(interval);
			fail(interval + " s is refused");
		} catch (IllegalArgumentException e) {
			// refused
		}
	}

	/** Logs for the given time, stops, and gives the points with channel 1's display values. */
	static List<DataPoint> log(Logger logger, double interval, long millis, double... channel1) throws Exception {
		// stopLog must return true for a running log. Each point's seq counts from 0, its first
		// track holds channel 1's display value, and its second is null because no sensor is set
		// on channel 2.
		LogStream stream = logger.log(interval);
		Thread.sleep(millis);
		assertTrue(logger.stopLog());
		List<DataPoint> points = drain(stream);
		assertTrue(points.size() >= channel1.length);
		for (int i = 0; i < channel1.length; i++) {
			assertEquals(i, points.get(i).getSeq());
			assertEquals(channel1[i], points.get(i).getData()[0].doubleValue(), 1e-9);
			assertNull(points.get(i).getData()[1]);
		}
		return points;
	}

	@Test
	public void fastLogFollowsReadingsUntilStopped() throws Exception {
		try (VirtualPort port = VirtualPort.standIn(LoggerIdentifierTest.PORT, "LogbookStandIn", READINGS)) {
			Logger logger = LogbookTest.open();
			// 0.1 s and 0.1255 s are refused while 0.2 s is accepted; 700 ms of logging at 0.2 s
			// must give at least three points.
			assertRefused(logger, 0.1);
			assertRefused(logger, 0.1255);
			List<DataPoint> points = log(logger, 0.2, 700, -20.0, 45.1, 110.0);
			// With no log running, a second stopLog returns false.
			assertFalse(logger.stopLog());
			for (int i = 0; i < 3; i++) {
				assertEquals(0.2 * i, points.get(i).getTime(), 0.1);
			}
			logger.close();
		}
	}

	@Test
	public void slowLogWakesTheLoggerForEachPoint() throws Exception {
		try (VirtualPort port = VirtualPort.standIn(LoggerIdentifierTest.PORT, "LogbookStandIn", READINGS)) {
			Logger logger = LogbookTest.open();
			// Logging for 18.5 s at an 18 s interval gives exactly two points, at 0 and at about
			// 18 s.
			List<DataPoint> points = log(logger, 18, 18500, -20.0, 45.1);
			assertEquals(2, points.size());
			assertEquals(18.0, points.get(1).getTime(), 0.5);
			logger.close();
		}
	}

	@Test
	public void logbookMLScansBelowOneSecond() throws Exception {
		try (VirtualPort port = VirtualPort.standIn(LoggerIdentifierTest.PORT, "LogbookStandIn", "type=8 " + READINGS)) {
			Logger logger = LogbookTest.open();
			// 0.005 s and 0.0125 s are refused while 0.25 s is accepted, with points exactly 250
			// ms apart.
			assertRefused(logger, 0.005);
			assertRefused(logger, 0.0125);
			List<DataPoint> points = log(logger, 0.25, 1100, -20.0, 45.1, 110.0);
			for (int i = 0; i < 3; i++) {
				assertEquals(250 * i, points.get(i).getTimeAsMilliSeconds());
			}
			// the scan is stopped and the logger reset: it answers again, and logs as a Logbook from 1 s
			points = log(logger, 1, 300, 110.0);
			// Logging for 300 ms at 1 s gives a single point near time 0, reading 110.0, the last
			// of READINGS' channel 1 values.
			assertEquals(1, points.size());
			assertEquals(0, points.get(0).getTime(), 0.2);
			logger.close();
		}
	}
}
