/*
 * Logbook variant built from a serial port alone, adding no behaviour of its own.
 */
package uk.co.cyderix.loggers;

import javax.comm.SerialPort;

import uk.co.cyderix.loggers.exceptions.LoggerException;

public class LogbookTiming extends Logbook {
	LogbookTiming(SerialPort src) throws LoggerException{
		super(src);
	}
}
