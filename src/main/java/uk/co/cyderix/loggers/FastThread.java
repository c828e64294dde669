/*
 * Runs timed logging. It starts one PointGetter per interval, numbering points from zero against
 * one fixed start time, until the Logbook's logStream becomes null, and then finalizes the stream.
 */
package uk.co.cyderix.loggers;

import uk.co.cyderix.io.VectorLogStream;

class FastThread extends Thread{

    /** Time between points in milliseconds */
    long waitTime;	
    long pointCount;	
    long startPoint;
    Logbook logger;
    VectorLogStream ls;

    FastThread(double interval, Logbook logger, VectorLogStream ls){
	waitTime=(long)(interval*1000);
    	this.logger=logger;
	this.ls=ls;
    }
	
    public void run(){
	startPoint=System.currentTimeMillis();
	pointCount=0;

	new PointGetter(logger, ls, startPoint, pointCount).start();
	while(logger.logStream != null){
	    System.out.println("Logging, stream is not null");
	    try{
		Thread.sleep(waitTime);
	    } catch(InterruptedException IE){
		// stopLog interrupts this sleep; continuing rechecks the loop test, which then sees the
		// null stream and ends.
		continue;
	    }
	    pointCount++;
	    new PointGetter(logger, ls, startPoint, pointCount).start();
	}
	System.out.println("The stream has become null");
	ls.finalize();
    }
}
