/*
 * Stand-in for the Java Communications API (javax.comm), which no package registry serves.
 * Only the members this project calls; the serial work is handed to jSerialComm.
 */
package javax.comm;

public class NoSuchPortException extends Exception {
	public NoSuchPortException(String message) {
		super(message);
	}
}
