package uk.co.cyderix.loggers;

import uk.co.cyderix.loggers.exceptions.LoggerException;

/**
 * A (runnable) wake up routine. Once invoked it must be in a Thread to 
 * minimize the time for which it blocks.
 * 
 */

class Waker implements Runnable {

	Logger logger;

	Waker(Logger l) {
		logger = l;
	}
	
	public void run() {
		try {
			// This blocks until the reset returns, and any LoggerException is ignored.
			logger.reset();
		} catch (LoggerException e) {}
	}

}
