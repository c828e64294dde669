package uk.co.cyderix.loggers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import standin.VirtualPort;
import uk.co.cyderix.io.DataPoint;

public class RemoteRecordingTest {
	/**
	 * SENSORS ends and POINTS starts with a space, so the pieces joined around a recording
	 * argument stay separate arguments.
	 */
	static final String SENSORS = "sensor1=2/1 sensor2=3/16 ";
	static final String POINTS = " rec1=0/32768/65472 rec2=32768";

	/** Downloads the logger's one recording and checks its sensors, then gives its points. */
	static List<DataPoint> download(String args, int block) throws Exception {
		try (VirtualPort port = VirtualPort.standIn(LoggerIdentifierTest.PORT, "LogbookStandIn", args)) {
			Logger logger = LogbookTest.open();
			RemoteRecord[] records = logger.getRemoteRecords();
			assertEquals(1, records.length);
			RemoteRecord record = records[0];
			assertEquals(block, record.getBlockNumber());
			assertEquals(3, record.getPoints());
			assertEquals("Temperature", record.getSensors()[0].getName());
			assertEquals("Light", record.getSensors()[1].getName());
			assertNull(record.getSensors()[2]);
			// The stream is drained before close, so all the points are read while the port is
			// still open.
			List<DataPoint> points = LoggingTest.drain(logger.getRemoteRecording(record));
			logger.close();
			assertEquals(3, points.size());
			double[] expected = {-20.0, 45.1, 110.0};
			for (int i = 0; i < 3; i++) {
				assertEquals(expected[i], points.get(i).getData()[0].doubleValue(), 1e-9);
				// The second track holds 2.5, not the display value 316.0 that LogbookTest reads
				// live for the same sensor and raw value; the fourth channel has no data.
				assertEquals(2.5, points.get(i).getData()[1].doubleValue(), 1e-9);
				assertNull(points.get(i).getData()[3]);
			}
			return points;
		}
	}

	static double[] times(List<DataPoint> points) {
		double[] times = new double[points.size()];
		for (int i = 0; i < times.length; i++) times[i] = points.get(i).getTime();
		return times;
	}

	@Test
	public void logbookReadsItsOneRecord() throws Exception {
		assertArrayEquals(new double[] {0, 1, 2}, times(download("type=1 " + SENSORS + "recording=1/14" + POINTS, 1)), 1e-9);
	}

	@Test
	public void logbookMLReadsAutoAndSnapshotRecordings() throws Exception {
		// Both LogbookML recordings are at block 4; the second recording argument gives points 16
		// s apart instead of 1 s.
		assertArrayEquals(new double[] {0, 1, 2}, times(download("type=8 " + SENSORS + "recording=1/14" + POINTS, 4)), 1e-9);
		assertArrayEquals(new double[] {0, 16, 32}, times(download("type=8 " + SENSORS + "recording=2/18" + POINTS, 4)), 1e-9);
	}

	@Test
	public void recordingsWithoutPoints() throws Exception {
		try (VirtualPort port = VirtualPort.standIn(LoggerIdentifierTest.PORT, "LogbookStandIn", "type=1")) {
			Logger logger = LogbookTest.open();
			// A Logbook with no recording lists none, while a LogbookML with a recording but no
			// points lists one null entry, which callers such as LoggerExample skip.
			assertEquals(0, logger.getRemoteRecords().length);
			logger.close();
		}
		try (VirtualPort port = VirtualPort.standIn(LoggerIdentifierTest.PORT, "LogbookStandIn", "type=8 recording=1/14")) {
			Logger logger = LogbookTest.open();
			RemoteRecord[] records = logger.getRemoteRecords();
			assertEquals(1, records.length);
			assertNull(records[0]);
			logger.close();
		}
	}
}
