package standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A socat virtual serial port linked at a /dev/ttyUSB* name, with a stand-in program behind it
 * or nothing at all.
 */
public class VirtualPort implements Closeable {
	private final Process socat;
	private final String link;

	private VirtualPort(String link, String other) throws Exception {
		this.link = link;
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link, other).start();
		final CountDownLatch ready = new CountDownLatch(other.startsWith("EXEC:") ? 1 : 0);
		Thread stderr = new Thread() {
			public void run() {
				try {
					BufferedReader err = new BufferedReader(new InputStreamReader(socat.getErrorStream()));
					for (String line; (line = err.readLine()) != null; ) {
						System.err.println(line);
						if (line.endsWith(": ready")) ready.countDown();
					}
				} catch (IOException e) {
					// socat has ended
				}
			}
		};
		stderr.setDaemon(true);
		stderr.start();
		if (!ready.await(30, TimeUnit.SECONDS)) throw new IllegalStateException("Stand-in did not start");
		while (!new File(link).exists()) Thread.sleep(20);
	}

	/** The stand-in class of stubs/standin behind the port, given its arguments. */
	public static VirtualPort standIn(String link, String standIn, String args) throws Exception {
		String java = System.getProperty("java.home") + "/bin/java";
		return new VirtualPort(link, ("EXEC:" + java + " -cp target/classes standin." + standIn + " " + args).trim());
	}

	/** A shell command behind the port, reading it on stdin and answering on stdout. */
	public static VirtualPort shell(String link, String command) throws Exception {
		return new VirtualPort(link, "SYSTEM:" + command);
	}

	/** A port that nothing answers. */
	public static VirtualPort silent(String link) throws Exception {
		return new VirtualPort(link, "pty,raw,echo=0");
	}

	public void close() {
		socat.destroy();
		try {
			socat.waitFor();
			while (new File(link).exists()) Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
