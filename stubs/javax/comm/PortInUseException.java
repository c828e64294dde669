/*
 * Stand-in for the Java Communications API (javax.comm), which no package registry serves.
 * Only the members this project calls; the serial work is handed to jSerialComm.
 */
package javax.comm;

public class PortInUseException extends Exception {
	public PortInUseException(String message) {
		super(message);
	}
}
