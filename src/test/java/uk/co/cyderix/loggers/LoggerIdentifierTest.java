package uk.co.cyderix.loggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Vector;

import org.junit.Test;

import standin.VirtualPort;

public class LoggerIdentifierTest {
	static final String PORT = "/dev/ttyUSB0";

	/** The identifiers of the loggers that answer on PORT. */
	static Vector identify() {
		return LoggerIdentifier.getLoggerIdentifiers(new Vector(Collections.singletonList(PORT)));
	}

	@Test
	public void portListHoldsAVirtualPort() throws Exception {
		try (VirtualPort port = VirtualPort.silent(PORT)) {
			assertTrue(LoggerIdentifier.getPortList().contains(PORT));
			assertTrue("nothing answers", identify().isEmpty());
		}
	}

	@Test(timeout = 20000)
	public void loggerThatConfirmsTheBaudRateButNotItsTypeIsNone() throws Exception {
		try (VirtualPort port = VirtualPort.standIn(PORT, "LogbookStandIn", "mute=48")) {
			assertTrue(identify().isEmpty());
		}
	}

	@Test
	public void typeByteChoosesTheLoggerClass() throws Exception {
		// Each case is the type argument, the description expected before " on " and the port, and
		// the simple class name that open must give, with null where open returns no logger.
		String[][] cases = {{"1", "LogBook Basic Configuration", "Logbook"}, {"8", "LogBook ML", "LogbookML"},
			{"G", "LogBook XD", null}};
		for (String[] c : cases) {
			try (VirtualPort port = VirtualPort.standIn(PORT, "LogbookStandIn", "type=" + c[0])) {
				Vector identifiers = identify();
				assertEquals(1, identifiers.size());
				LoggerIdentifier identifier = (LoggerIdentifier) identifiers.elementAt(0);
				assertEquals(c[1] + " on " + PORT, identifier.getLoggerDescription());
				Logger logger = identifier.open();
				if (c[2] == null) {
					assertNull(logger);
					// After open returns null, identifying again still finds the logger, so the
					// failed open has released the port.
					assertEquals("the port is free again", 1, identify().size());
				} else {
					assertEquals(c[2], logger.getClass().getSimpleName());
					logger.close();
				}
			}
		}
	}
}
