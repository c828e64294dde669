/*
 * Stand-in for the Java Communications API (javax.comm), which no package registry serves.
 * Only the members this project calls; the serial work is handed to jSerialComm.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open serial port. Its input stream blocks until at least one byte has arrived, as a
 * javax.comm port does with no receive timeout set.
 */
public class SerialPort {
	// Same numbers as jSerialComm's own, so they are handed on unchanged.
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int PARITY_NONE = 0;

	private final com.fazecast.jSerialComm.SerialPort port;

	SerialPort(com.fazecast.jSerialComm.SerialPort port) {
		this.port = port;
		port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
	}

	public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity)
	throws UnsupportedCommOperationException {
		if (!port.setComPortParameters(baud, dataBits, stopBits, parity)) {
			throw new UnsupportedCommOperationException("Port " + port.getSystemPortPath() + " refused "
				+ baud + " baud, " + dataBits + " data bits, " + stopBits + " stop bits, parity " + parity);
		}
	}

	public InputStream getInputStream() throws IOException {
		return port.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return port.getOutputStream();
	}

	public void close() {
		port.closePort();
	}
}
