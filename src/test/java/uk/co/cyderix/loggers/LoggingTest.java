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

	@Test
	public void fastLogFollowsReadingsUntilStopped() throws Exception {
		try (VirtualPort port = VirtualPort.standIn(LoggerIdentifierTest.PORT, "LogbookStandIn", READINGS)) {
			Logger logger = LogbookTest.open();
			assertRefused(logger, 0.1);
			assertRefused(logger, 0.1255);
			LogStream stream = logger.log(0.2);
			Thread.sleep(700);
			assertTrue(logger.stopLog());
			assertFalse(logger.stopLog());
			List<DataPoint> points = drain(stream);
			assertTrue(points.size() >= 3);
			double[] expected = {-20.0, 45.1, 110.0};
			for (int i = 0; i < 3; i++) {
				assertEquals(expected[i], points.get(i).getData()[0].doubleValue(), 1e-9);
				assertNull(points.get(i).getData()[1]);
				assertEquals(0.2 * i, points.get(i).getTime(), 0.1);
			}
			logger.close();
		}
	}

	@Test
	public void slowLogWakesTheLoggerForEachPoint() throws Exception {
		try (VirtualPort port = VirtualPort.standIn(LoggerIdentifierTest.PORT, "LogbookStandIn", READINGS)) {
			Logger logger = LogbookTest.open();
			LogStream stream = logger.log(18);
			Thread.sleep(18500);
			assertTrue(logger.stopLog());
			List<DataPoint> points = drain(stream);
			assertEquals(2, points.size());
			assertEquals(-20.0, points.get(0).getData()[0].doubleValue(), 1e-9);
			assertEquals(45.1, points.get(1).getData()[0].doubleValue(), 1e-9);
			assertEquals(18.0, points.get(1).getTime(), 0.5);
			logger.close();
		}
	}

	@Test
	public void logbookMLScansBelowOneSecond() throws Exception {
		try (VirtualPort port = VirtualPort.standIn(LoggerIdentifierTest.PORT, "LogbookStandIn", "type=8 " + READINGS)) {
			Logger logger = LogbookTest.open();
			assertRefused(logger, 0.005);
			assertRefused(logger, 0.0125);
			LogStream stream = logger.log(0.25);
			Thread.sleep(1100);
			assertTrue(logger.stopLog());
			List<DataPoint> points = drain(stream);
			assertTrue(points.size() >= 3);
			double[] expected = {-20.0, 45.1, 110.0};
			for (int i = 0; i < 3; i++) {
				assertEquals(expected[i], points.get(i).getData()[0].doubleValue(), 1e-9);
				assertEquals(250 * i, points.get(i).getTimeAsMilliSeconds());
			}
			// the scan is stopped and the logger reset: it answers again, and logs as a Logbook from 1 s
			stream = logger.log(1);
			Thread.sleep(300);
			assertTrue(logger.stopLog());
			points = drain(stream);
			assertEquals(1, points.size());
			assertEquals(110.0, points.get(0).getData()[0].doubleValue(), 1e-9);
			assertEquals(0, points.get(0).getTime(), 0.2);
			logger.close();
		}
	}
}
