/*
 * Reads one set of savable logger values on its own thread and appends them to a shared stream,
 * locking the stream so concurrent getters add points one at a time.
 */
package uk.co.cyderix.loggers;

import uk.co.cyderix.io.DataPoint;
import uk.co.cyderix.io.FinalizedException;
import uk.co.cyderix.io.NumTracksException;
import uk.co.cyderix.io.VectorLogStream;
import uk.co.cyderix.loggers.exceptions.LoggerException;

/**
 * Adds a Logger value to the vectorLogStream. Run in a thread of its own.
 *
 */
class PointGetter extends Thread {

	Logger logger;
	VectorLogStream stream;
	long startPoint;
	long pointCount;
	
	PointGetter(Logger l, VectorLogStream s, long sPoint, long pCount) {
		logger = l;
		stream = s;
		startPoint = sPoint;
		pointCount = pCount;
	}

	public void run() {
		System.out.println("In the PointGetter");
		long now = System.currentTimeMillis();
		Number[] r = null;
		try {
			// A failed read leaves r null, and that null is still added.
			r = logger.readSavableValues();
		} catch(LoggerException e) {}
		synchronized(stream) {
			try {
				// Elapsed milliseconds become seconds, so 2500 ms after startPoint gives 2.5.
				stream.add(new DataPoint(r,(now-startPoint)/1000.0,pointCount));
			} catch(NumTracksException e) {				
			} catch(FinalizedException e) {}			
		}
		System.out.println("Leaving PointGetter");
	}
}
