/*
 * Stand-in for the Java Communications API (javax.comm), which no package registry serves.
 * Only the members this project calls; the serial work is handed to jSerialComm.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/**
 * Names one serial port of the operating system, as jSerialComm lists it: its path on Linux and
 * macOS (/dev/ttyUSB0), its name on Windows (COM3).
 */
public class CommPortIdentifier {
	public static final int PORT_SERIAL = 1;

	private final com.fazecast.jSerialComm.SerialPort port;
	private final String name;

	private CommPortIdentifier(com.fazecast.jSerialComm.SerialPort port, String name) {
		this.port = port;
		this.name = name;
	}

	public static Enumeration getPortIdentifiers() {
		Vector identifiers = new Vector();
		for (com.fazecast.jSerialComm.SerialPort port : com.fazecast.jSerialComm.SerialPort.getCommPorts()) {
			String path = port.getSystemPortPath();
			identifiers.addElement(new CommPortIdentifier(port, path.startsWith("/") ? path : port.getSystemPortName()));
		}
		return identifiers.elements();
	}

	public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException {
		try {
			return new CommPortIdentifier(com.fazecast.jSerialComm.SerialPort.getCommPort(name), name);
		} catch (SerialPortInvalidPortException e) {
			throw new NoSuchPortException(name + " is no serial port");
		}
	}

	public String getName() {
		return name;
	}

	public int getPortType() {
		return PORT_SERIAL;
	}

	/**
	 * Opens the port for reading and writing. The owner name is not kept; the timeout is not used,
	 * as a port in use is refused at once.
	 */
	public SerialPort open(String owner, int timeout) throws PortInUseException {
		if (!port.openPort()) {
			throw new PortInUseException(name + " cannot be opened");
		}
		return new SerialPort(port);
	}
}
