/*
 * The library calls that neither ReadLogger nor the applet makes: logs a few points from the
 * first logger found and downloads its remote recordings, then reads, tares and logs a Scout II
 * balance on the port named on the command line. Run it with the JDK's single-file launcher:
 *
 *   java -cp "target/classes:target/lib/*" examples/LoggerExample.java /dev/ttyUSB1
 */
import java.util.Arrays;

import uk.co.cyderix.balances.OhausScoutII;
import uk.co.cyderix.io.DataPoint;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.RemoteRecord;
import uk.org.telleza.util.LoggerUtil;

public class LoggerExample {
	public static void main(String[] args) throws Exception {
		Logger logger = LoggerUtil.findLogger();
		LoggerUtil.initSensors(logger);
		LogStream logged = logger.log(0.5);
		Thread.sleep(2000);
		logger.stopLog();
		while (!logged.isFinalized()) Thread.sleep(100);
		while (logged.isAvailable()) {
			DataPoint point = logged.next();
			System.out.println("Logged at " + point.getTime() + " s: " + Arrays.toString(point.getData()));
		}
		for (RemoteRecord record : logger.getRemoteRecords()) {
			if (record == null) continue;
			LogStream recording = logger.getRemoteRecording(record);
			while (recording.isAvailable()) {
				DataPoint point = recording.next();
				System.out.println("Recorded at " + point.getTime() + " s: " + Arrays.toString(point.getData()));
			}
		}
		logger.close();

		OhausScoutII balance = new OhausScoutII(args[0]);
		System.out.println("Balance reads " + balance.read() + " " + balance.getUnitString());
		balance.tare();
		System.out.println("Tared, it reads " + balance.read() + " " + balance.getUnitString());
		LogStream masses = balance.log(0.5);
		Thread.sleep(2000);
		balance.stopLog();
		while (!masses.isFinalized()) Thread.sleep(100);
		while (masses.isAvailable()) {
			DataPoint point = masses.next();
			System.out.println("Balance logged at " + point.getTime() + " s: " + point.getData()[0]);
		}
	}
}
