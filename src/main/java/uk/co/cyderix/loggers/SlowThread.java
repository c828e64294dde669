package uk.co.cyderix.loggers;

import uk.co.cyderix.io.VectorLogStream;

/**
 * A thread that controls slow logging.
 * It spawns a PointGetter thread at regular intervals until log has completed.
 * During the period of sleep a Waker thread is spawned to ensure that the logger
 * is awake in time to get the data 
 * 
 */
class SlowThread extends Thread {

	long waitTime;
	long pointCount;
	long startPoint;
	Logbook logger;
	VectorLogStream stream;

	SlowThread(double t,Logbook l, VectorLogStream s) {
		// Seconds become whole milliseconds, truncated, so 2.5 gives 2500.
		waitTime = (long)(t*1000);
		logger = l;
		stream = s;
	}

	public void run() {
		startPoint = System.currentTimeMillis();
		pointCount = 0;
		(new PointGetter(logger,stream,startPoint,pointCount)).start();
		// Points keep being scheduled until the logger's logStream is null.
		while(logger.logStream!=null) {
			try {
				// Sleeps all but the last 3 s, so waitTime must be at least 3000 ms. Thread.sleep
				// rejects a negative time.
				Thread.sleep(waitTime-3000);
			} catch (InterruptedException e) {
				// An interrupt goes straight back to the loop test and takes no point.
				continue;
			}
			(new Thread(new Waker(logger))).start();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				continue;
			}
			pointCount++;
			(new PointGetter(logger,stream, startPoint, pointCount)).start();
		}
		stream.finalize();
	}
}
