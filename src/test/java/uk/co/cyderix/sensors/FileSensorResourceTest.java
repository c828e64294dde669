/*
 * Checks the sensor definitions read by FileSensorResource. The shipped sensors.res must yield
 * each Sensor kind. test-sensors.res shows how linear, logarithmic, table, calibrated and control
 * sensors turn raw readings into display, savable and string values, and which lookups fail with
 * which message. Raw readings in these tests lie between 0 and 65472.
 */
package uk.co.cyderix.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import uk.co.cyderix.loggers.BlueBoxChooser;
import uk.co.cyderix.loggers.BlueBoxId;
import uk.co.cyderix.loggers.BlueBoxIdArrayHolder;
import uk.co.cyderix.loggers.DefaultBlueBoxChooser;

public class FileSensorResourceTest {
	private final SensorResource resource;

	public FileSensorResourceTest() throws Exception {
		resource = new FileSensorResource(new FileInputStream("src/test/resources/test-sensors.res"), null);
	}

	private static double display(Sensor sensor, int raw) {
		return sensor.manipulateToDisplayNumber(raw).doubleValue();
	}

	private static double savable(Sensor sensor, int raw) {
		return sensor.manipulateToSavableNumber(raw).doubleValue();
	}

	private void assertFails(int id, int range, String message) {
		try {
			resource.getSensor(id, range, 1);
			fail(id + "/" + range + " gives no sensor");
		} catch (SensorResourceException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void shippedFileHoldsEveryKind() throws Exception {
		SensorResource shipped = new FileSensorResource("sensors.res");
		int[][] lines = {{2, 1}, {3, 16}, {20, 1}, {22, 1}, {4, 17}, {41, 1}};
		Class<?>[] kinds = {LinearSensor.class, LogarithmicSensor.class, TableSensor.class,
			CalLinearSensor.class, CalLogarithmicSensor.class, ControlSensor.class};
		for (int i = 0; i < lines.length; i++) {
			// getSensor's third argument becomes the sensor's channel, here 2 for every kind.
			Sensor sensor = shipped.getSensor(lines[i][0], lines[i][1], 2);
			assertEquals(kinds[i], sensor.getClass());
			assertEquals(2, sensor.getChannel());
		}
		assertEquals(45.1, display(shipped.getSensor(2, 0, 1), 32768), 1e-9);
	}

	@Test
	public void linearScalesRoundsAndClamps() throws Exception {
		Sensor sensor = resource.getSensor(2, 1, 1);
		// Worked through: raw 32768 is 32768/65472 of the span from -10 to 100, which gives 45.06,
		// and rounding to one decimal turns that into 45.1.
		assertEquals(45.1, display(sensor, 32768), 1e-9);
		assertEquals(-10.0, display(sensor, 0), 1e-9);
		assertEquals(100.0, display(sensor, 65472), 1e-9);
		assertEquals("45.1", sensor.manipulateToString(32768));
	}

	@Test
	public void logarithmicSavesTheExponent() throws Exception {
		Sensor sensor = resource.getSensor(3, 16, 1);
		assertEquals(LogarithmicSensor.class, sensor.getClass());
		// The saved value is the exponent: raw 0 gives 10^0 = 1 and 65472 gives 10^5. Raw 32768
		// gives about 2.5, whose display 10^2.5 = 316.2 is rounded to 316.0.
		assertEquals(2.5, savable(sensor, 32768), 1e-9);
		assertEquals(316.0, display(sensor, 32768), 1e-9);
		assertEquals(100000.0, display(sensor, 65472), 1e-9);
		assertEquals(1.0, display(sensor, 0), 1e-9);
		// below 1 the resolution is taken at the order of magnitude under the value: 10^-0.5 is 0.316
		assertEquals(0.316, display(resource.getSensor(5, 16, 1), 14030), 1e-9);
	}

	@Test
	public void descendingTableIsReversedAndInterpolated() throws Exception {
		Sensor sensor = resource.getSensor(20, 1, 1);
		assertEquals(120.0, display(sensor, 0), 1e-9);
		assertEquals(72.5, display(sensor, 16384), 1e-9);
		assertEquals(25.0, display(sensor, 32736), 1e-9);
		assertEquals(-20.0, display(sensor, 65472), 1e-9);
	}

	@Test
	public void calibratedLinearReadsLikeItsTwinThenItsCalibration() throws Exception {
		Sensor sensor = resource.getSensor(22, 1, 1);
		Sensor twin = new LinearSensor(22, 1, 1, 0, 14, 14, "pH", "pH", 2, 0.01, 0.1, 1, 0, 14);
		// Steps of 4092 reach 65472 exactly. Before calibration each display must match the plain
		// LinearSensor twin to within one resolution step of 0.01.
		for (int raw = 0; raw <= 65472; raw += 4092) {
			assertEquals(display(twin, raw), display(sensor, raw), 0.01 + 1e-9);
		}
		assertEquals(7.0, sensor.getCalibrationPoint(), 0.01);
		// Calibrating at raw 16384 makes that raw read the 7.0 calibration point, while raw 65472
		// still reads 14.0.
		sensor.setCalibrationValue(16384);
		assertEquals(7.0, display(sensor, 16384), 0.01);
		assertEquals(14.0, display(sensor, 65472), 1e-9);
	}

	@Test
	public void calibratedLogarithmicConvertsAsLogarithmic() throws Exception {
		Sensor sensor = resource.getSensor(4, 17, 1);
		assertEquals(CalLogarithmicSensor.class, sensor.getClass());
		assertEquals(2.0, savable(sensor, 32768), 1e-9);
		assertEquals(100.0, display(sensor, 32768), 1e-9);
		assertEquals(100.0, sensor.getCalibrationPoint(), 1e-9);
		// After calibrating at 16368, that raw gives exponent 2.0 and 32736 gives 3.0, which
		// displays as 1000.0.
		sensor.setCalibrationValue(16368);
		assertEquals(2.0, savable(sensor, 16368), 1e-9);
		assertEquals(1000.0, display(sensor, 32736), 1e-9);
		assertEquals("the exponent's upper bound", 4.0, savable(sensor, 65472), 1e-9);
	}

	@Test
	public void controlSensorGivesStatesAndGraphValues() throws Exception {
		Sensor sensor = resource.getSensor(41, 1, 1);
		assertEquals("Switch", sensor.getName());
		String[] states = {"Off", "Half", "On"};
		int[] raws = {0, 30000, 65472};
		// Raw 0, 30000 and 65472 give the three states in order, with the savable values 0, 5 and
		// 10.
		for (int i = 0; i < 3; i++) {
			assertEquals(states[i], sensor.manipulateToString(raws[i]));
			assertEquals(5 * i, sensor.manipulateToSavableNumber(raws[i]).intValue());
		}
	}

	@Test
	public void lookupsThatFindNoSensor() throws Exception {
		// The successful 2/1 lookup between failures shows that a failed lookup leaves the
		// resource usable; sensor 21 fails with a different message for range 0 and for range 1.
		assertFails(0xff, 1, "Invalid sensorId / range");
		assertFails(2, 0xff, "Invalid sensorId / range");
		assertFails(7, 1, "Sensor not in list");
		assertNotNull(resource.getSensor(2, 1, 1));
		assertFails(21, 0, "No extended data for sensor");
		assertFails(21, 1, "Invalid table data");
	}

	@Test
	public void everyBlueBoxHasItsRanges() {
		BlueBoxChooser chooser = new DefaultBlueBoxChooser();
		Set<Integer> ranges = new HashSet<Integer>();
		// The HashSet counts each range once, however many BlueBox ids share it.
		for (String name : BlueBoxChooser.BB_NAMES) {
			for (BlueBoxId id : ((BlueBoxIdArrayHolder) BlueBoxChooser.BB_IDS.get(name)).ids) {
				ranges.add(id.getRange());
			}
		}
		assertEquals(62, ranges.size());
		assertEquals(62, chooser.getRange(0));
	}
}
