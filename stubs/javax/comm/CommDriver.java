/*
 * Stand-in for the Java Communications API (javax.comm), which no package registry serves.
 * Only the members this project calls; the serial work is handed to jSerialComm.
 */
package javax.comm;

/**
 * A platform driver that LoggerIdentifier loads by class name. No driver class ships here:
 * jSerialComm finds the ports by itself.
 */
public interface CommDriver {
	public void initialize();
}
