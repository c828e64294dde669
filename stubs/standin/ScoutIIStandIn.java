/*
 * Stand-in for an Ohaus Scout II balance: a device, not attached here. It reads the balance's
 * side of the serial line on stdin and answers on stdout, so socat can put it behind a virtual
 * port:
 *
 *   socat pty,raw,echo=0,link=/dev/ttyUSB1 EXEC:"java -cp target/classes standin.ScoutIIStandIn 12.34/50/80"
 *
 * Its one argument is the masses on the pan in grams, joined by '/': each P command weighs the
 * next, and the last one repeats. Commands end in CR LF. Only P is answered: the mass in the
 * current unit less the tare, a space, the unit's suffix and CR LF. T tares at the mass last
 * weighed, 0S and 1S (stable mode off and on) change nothing here, 0 to 5 choose the unit (g, oz, ozt, dwt, Pcs
 * counted as 1 g pieces, lb). stderr says when it is ready.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class ScoutIIStandIn {
	private static final String[] SUFFIXES = {"g", "oz", "ozt", "dwt", "Pcs", "lb"};
	private static final double[] GRAMS = {1, 28.3495, 31.1035, 1.55517, 1, 453.592};
	private static final int[] DECIMALS = {2, 4, 4, 3, 0, 5};

	public static void main(String[] args) throws IOException {
		String[] texts = args[0].split("/");
		double[] masses = new double[texts.length];
		for (int i = 0; i < texts.length; i++) {
			masses[i] = Double.parseDouble(texts[i]);
		}
		int weighed = 0;
		double tare = 0;
		int unit = 0;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "US-ASCII"));
		System.err.println("ScoutIIStandIn: ready");
		for (String command; (command = in.readLine()) != null; ) {
			// Bytes that are in no command (another program probing the port) are dropped, with
			// all before them.
			command = command.replaceAll(".*[^PTS0-5]", "");
			double mass = masses[Math.min(Math.max(weighed - 1, 0), masses.length - 1)];
			if (command.equals("P")) {
				mass = masses[Math.min(weighed++, masses.length - 1)];
				String value = String.format(Locale.ROOT, "%10." + DECIMALS[unit] + "f", (mass - tare) / GRAMS[unit]);
				System.out.print(value + " " + SUFFIXES[unit] + "\r\n");
				System.out.flush();
			} else if (command.equals("T")) {
				tare = mass;
			} else if (command.equals("0S") || command.equals("1S")) {
				// stable mode on or off: every P is answered at once either way
			} else if (command.matches("[0-5]")) {
				unit = Integer.parseInt(command);
			} else if (!command.isEmpty()) {
				System.err.println("ScoutIIStandIn: no answer to " + command);
			}
		}
	}
}
