package uk.org.telleza.applet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.List;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Test;

import standin.PageStandIn;
import standin.VirtualPort;

public class LogbookReaderAppletTest {
	private LogbookReaderApplet applet;

	@After
	public void closePage() {
		// applet stays null when a test never shows a page, as in the security manager test.
		if (applet != null) ((Window) applet.getParent()).dispose();
	}

	/**
	 * Searches depth first, so components come in container order, which lets tests pick rows by
	 * index.
	 */
	private static java.util.List<Component> components(Container container, Class<?> kind) {
		java.util.List<Component> found = new ArrayList<Component>();
		for (Component c : container.getComponents()) {
			if (kind.isInstance(c)) found.add(c);
			if (c instanceof Container) found.addAll(components((Container) c, kind));
		}
		return found;
	}

	private Button button(String label) {
		for (Component c : components(applet, Button.class)) {
			if (((Button) c).getLabel().equals(label)) return (Button) c;
		}
		throw new AssertionError("no button " + label);
	}

	/** Clicking the applet's button with this label, to run on the event thread. */
	private Runnable click(String label) {
		final Button button = button(label);
		return new Runnable() {
			public void run() {
				for (ActionListener l : button.getActionListeners()) {
					l.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
				}
			}
		};
	}

	private void press(String label) throws Exception {
		// invokeAndWait returns only after the listeners have run on the event thread, so whatever
		// they change can be checked right away.
		EventQueue.invokeAndWait(click(label));
	}

	/** The measure points list takes several selections, the start view's messages one. */
	private List list(boolean measurePoints) {
		for (Component c : components(applet, List.class)) {
			if (((List) c).isMultipleMode() == measurePoints) return (List) c;
		}
		throw new AssertionError("no such list");
	}

	private List points() {
		return list(true);
	}

	/** The choices on the measure panel that start with the given item. */
	private java.util.List<Choice> choices(String first) {
		java.util.List<Choice> found = new ArrayList<Choice>();
		for (Component c : components(applet, Choice.class)) {
			if (((Choice) c).getItemCount() > 0 && ((Choice) c).getItem(0).equals(first)) found.add((Choice) c);
		}
		return found;
	}

	private static String[] items(Choice choice) {
		String[] items = new String[choice.getItemCount()];
		for (int i = 0; i < items.length; i++) items[i] = choice.getItem(i);
		return items;
	}

	/** The reader runs on its own thread; the measure view opens when it has finished. */
	private void awaitMeasureView() throws Exception {
		// Polls up to 600 times at 50 ms, about 30 s, until the points list is showing.
		for (int i = 0; i < 600 && !points().isShowing(); i++) Thread.sleep(50);
		assertTrue("measure view open", points().isShowing());
	}

	private void measure(String... parameters) throws Exception {
		applet = PageStandIn.show(parameters);
		press("Start Measure");
		awaitMeasureView();
	}

	/** Saves the selected points; returns each "datafield value" pair the page's saveData was sent. */
	private java.util.List<String> save() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		System.setOut(new PrintStream(page, true));
		try {
			press("Save selected Points");
		} finally {
			System.setOut(out);
		}
		// Only the first saveData call is used; its quoted argument is searched for
		// "datafield"/"value" pairs, and each pair becomes "field value".
		Matcher call = Pattern.compile("saveData\\( '(.*)' \\)").matcher(page.toString());
		assertTrue(page.toString(), call.find());
		Matcher pair = Pattern.compile("\"datafield\" : \"(\\w+)\" , \"value\" : \"([^\"]*)\"").matcher(call.group(1));
		java.util.List<String> pairs = new ArrayList<String>();
		while (pair.find()) pairs.add(pair.group(1) + " " + pair.group(2));
		return pairs;
	}

	/** Saves with nothing selected; returns the message of the dialog that opens. */
	private Object saveWithNothingSelected() throws Exception {
		// invokeLater is used because a modal message dialog keeps the listener from returning
		// until it is closed. This thread polls up to 100 times at 50 ms for a showing Dialog,
		// takes its JOptionPane and disposes the dialog.
		EventQueue.invokeLater(click("Save selected Points"));
		JOptionPane message = null;
		for (int i = 0; i < 100 && message == null; i++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				if (window instanceof Dialog && window.isShowing()) {
					message = (JOptionPane) components(window, JOptionPane.class).get(0);
					window.dispose();
				}
			}
		}
		return message.getMessage();
	}

	@Test
	public void dummyMeasureGivesPointsAndARowPerDataField() throws Exception {
		measure("useDummyLogger=true", "dataFields=Temp,Brightness", "dataField1=t", "dataField2=b");
		// The dummy run gives three points and one save row for each entry of dataFields; every
		// row offers Don't save, Time and the dummy's three sensors.
		assertEquals(3, points().getItemCount());
		java.util.List<Choice> rows = choices("Don't save");
		assertEquals(2, rows.size());
		for (Choice row : rows) {
			assertArrayEquals(new String[] {"Don't save", "Time", "Temperature", "Light", "Sound"}, items(row));
		}
	}

	@Test
	public void saveSendsEachRowsMappingWithItsSensorsValues() throws Exception {
		measure("useDummyLogger=true");
		String[][] shown = new String[3][];
		// Each shown point splits on ",\t " into the time first and then the sensor values, so
		// index 1 is the temperature.
		for (int i = 0; i < 3; i++) shown[i] = points().getItem(i).split(",\t ");
		java.util.List<Choice> rows = choices("Don't save");
		rows.get(0).select("Temperature");
		rows.get(2).select("Time");
		press("Select all measure points");
		assertEquals(3, points().getSelectedIndexes().length);
		java.util.List<String> expected = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			// With no dataField parameters, a row's field is _MAPPING_ plus its one-based
			// position, so the first and third rows give _MAPPING_1_ and _MAPPING_3_; pairs come
			// point by point, in row order.
			expected.add("_MAPPING_1_ " + shown[i][1]);
			expected.add("_MAPPING_3_ " + shown[i][0]);
		}
		assertEquals(expected, save());
		rows.get(0).select("Don't save");
		rows.get(2).select("Don't save");
		// With every row set back to Don't save, a saveData call still happens, but it carries no
		// pairs.
		assertEquals(new ArrayList<String>(), save());

		press("Deselect all measure points");
		assertEquals(0, points().getSelectedIndexes().length);
		assertEquals("No measure points selected!", saveWithNothingSelected());
	}

	@Test
	public void theHostsSecurityManagerStaysInPlace() {
		// A security manager that permits everything is installed. Constructing the applet must
		// leave that same instance in place, and finally removes it for later tests.
		SecurityManager host = new SecurityManager() {
			public void checkPermission(Permission permission) {
			}
		};
		System.setSecurityManager(host);
		try {
			new LogbookReaderApplet();
			assertSame(host, System.getSecurityManager());
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	public void showSensorDataListsTheChosenSensor() throws Exception {
		measure("useDummyLogger=true");
		String[] temperatures = new String[3];
		for (int i = 0; i < 3; i++) temperatures[i] = points().getItem(i).split(",\t ")[1];
		// Choosing Temperature and pressing Show Sensor Data relists the points, each starting
		// with its temperature before a "/".
		Choice sensor = choices("Time").get(0);
		assertArrayEquals(new String[] {"Time", "Temperature", "Light", "Sound"}, items(sensor));
		sensor.select("Temperature");
		press("Show Sensor Data");
		for (int i = 0; i < 3; i++) {
			assertEquals(temperatures[i], points().getItem(i).split("/")[0]);
		}
	}

	@Test
	public void realLoggerSavesAndShowsEachSensorsOwnChannelPastAnEmptyOne() throws Exception {
		try (VirtualPort port = VirtualPort.standIn("/dev/ttyUSB0", "LogbookStandIn",
				"type=1 sensor1=2/1 sensor3=22/1 ch1=0/32768/65472 ch3=65472/32736/0")) {
			measure("useDummyLogger=false", "dataFields=T,pH", "dataField1=temp", "dataField2=acidity");
			// Channel 3 reads 14.0, 6.99 and 0.0 as its raw value falls from 65472 through 32736
			// to 0; the empty channel adds no column and no choice item.
			String[] expected = {"-20.0,\t 14.0", "45.1,\t 6.99", "110.0,\t 0.0"};
			assertEquals(3, points().getItemCount());
			for (int i = 0; i < 3; i++) {
				assertTrue(points().getItem(i), points().getItem(i).endsWith(",\t " + expected[i]));
			}
			java.util.List<Choice> rows = choices("Don't save");
			assertArrayEquals(new String[] {"Don't save", "Time", "Temperature", "pH"}, items(rows.get(0)));
			rows.get(0).select("Temperature");
			rows.get(1).select("pH");
			press("Select all measure points");
			// dataField1 and dataField2 name the saved fields, so the pairs use temp and acidity
			// instead of _MAPPING_ names, temperature first for each point.
			assertEquals(Arrays.asList("temp -20.0", "acidity 14.0", "temp 45.1", "acidity 6.99", "temp 110.0", "acidity 0.0"), save());

			choices("Time").get(0).select("pH");
			press("Show Sensor Data");
			String[] pH = {"14.0", "6.99", "0.0"};
			for (int i = 0; i < 3; i++) {
				assertEquals(pH[i], points().getItem(i).split("/")[0]);
			}
		}
	}

	@Test
	public void stopMeasureEndsARunWithThePointsTakenSoFar() throws Exception {
		applet = PageStandIn.show(new String[] {"useDummyLogger=true"});
		// Ten measures leave time to stop mid-run; the test waits up to 5 s for the second log
		// message, which must start with "Data recieved".
		choices("3   Measures").get(0).select("10  Measures");
		press("Start Measure");
		List log = list(false);
		for (int i = 0; i < 100 && log.getItemCount() < 2; i++) Thread.sleep(50);
		assertTrue(log.getItem(1).startsWith("Data recieved"));
		assertTrue(button("Stop Measure").isShowing() && button("Stop Measure").isEnabled());
		press("Stop Measure");
		awaitMeasureView();
		int taken = points().getItemCount();
		// A stopped run shows the points taken so far: at least the two already received and fewer
		// than the ten asked for.
		assertTrue(taken + " points", taken >= 2 && taken < 10);
	}

	@Test
	public void noLoggerOpensAnEmptyMeasureView() throws Exception {
		// Nothing answers on any port here, so the measure view opens with no points, and its rows
		// offer only Don't save and Time.
		measure("useDummyLogger=false");
		assertEquals(0, points().getItemCount());
		assertArrayEquals(new String[] {"Don't save", "Time"}, items(choices("Don't save").get(0)));
		assertEquals("No measure points selected!", saveWithNothingSelected());
	}
}
