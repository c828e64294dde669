package uk.co.cyderix.balances;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.List;

import org.junit.Test;

import standin.VirtualPort;
import uk.co.cyderix.io.DataPoint;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.loggers.LoggingTest;

public class OhausScoutIITest {
	static final String PORT = "/dev/ttyUSB1";

	@Test
	public void readsTaresAndChangesUnits() throws Exception {
		try (VirtualPort port = VirtualPort.standIn(PORT, "ScoutIIStandIn", "12.34/50/80/90")) {
			OhausScoutII balance = new OhausScoutII(PORT);
			assertEquals(50.0, balance.read(), 1e-9);
			balance.tare();
			assertEquals(30.0, balance.read(), 1e-9);
			balance.setStable(true);
			assertTrue(balance.isStable());
			balance.setUnits(Balance.UNIT_OUNCE);
			assertEquals("oz", balance.getUnitString());
			// In ounces the reading must equal 40 grams over 28.3495 grams per ounce, while max,
			// error and resolution must equal division by 28.3 to within 1e-9.
			assertEquals(40 / 28.3495, balance.read(), 1e-4);
			assertEquals(200 / 28.3, balance.getMax(), 1e-9);
			assertEquals(0.01 / 28.3, balance.getError(), 1e-9);
			assertEquals(0.01 / 28.3, balance.getResolution(), 1e-9);
			// Unit 6 must be rejected with IllegalArgumentException and must leave the units at
			// ounces.
			try {
				balance.setUnits(6);
				fail("there is no unit 6");
			} catch (IllegalArgumentException e) {
				assertEquals(Balance.UNIT_OUNCE, balance.getUnits());
			}
		}
	}

	@Test
	public void logsReadingsUntilStopped() throws Exception {
		try (VirtualPort port = VirtualPort.standIn(PORT, "ScoutIIStandIn", "1/2/3/4/5/6")) {
			OhausScoutII balance = new OhausScoutII(PORT);
			LogStream stream = balance.log(0.2);
			Thread.sleep(700);
			balance.stopLog();
			// The next log starts before the first stream is drained; it is stopped and drained at
			// the end, so its stream finishes before the port closes.
			LogStream next = balance.log(0.2);
			List<DataPoint> points = LoggingTest.drain(stream);
			assertEquals(1, stream.getNumTracks());
			assertTrue(points.size() >= 3);
			for (int i = 0; i < 3; i++) {
				// The logged values start at 2.0 and rise by 1, with times of 0, 200 and 400 ms,
				// one 0.2 s interval apart.
				assertEquals(i + 2.0, points.get(i).getData()[0].doubleValue(), 1e-9);
				assertEquals(200 * i, points.get(i).getTimeAsMilliSeconds());
			}
			balance.stopLog();
			LoggingTest.drain(next);
		}
	}

	@Test(timeout = 20000)
	public void balanceWithoutAWholeReplyFailsToReadAndFreesThePort() throws Exception {
		// A null answer gives a port that nothing answers; the shell answer reads one line, prints
		// 12.3 with no line end and then stays silent for 9 s.
		for (String answer : new String[] {null, "read l; printf 12.3; sleep 9"}) {
			try (VirtualPort port = answer == null ? VirtualPort.silent(PORT) : VirtualPort.shell(PORT, answer)) {
				// Each construction must time out, and the second attempt on the same port shows
				// that a failed constructor has let the port go.
				for (int i = 0; i < 2; i++) {
					try {
						new OhausScoutII(PORT);
						fail("no whole reply");
					} catch (IOException e) {
						assertEquals("Balance has timed out", e.getMessage());
					}
				}
			}
		}
	}
}
