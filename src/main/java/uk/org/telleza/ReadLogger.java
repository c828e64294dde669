/*
 * Runs the logger from the command line. It finds a logger, builds an `IntervalLoggerReader` that
 * reads every 2000 ms, and runs it on the calling thread.
 */
package uk.org.telleza;

import uk.co.cyderix.loggers.Logger;
import uk.org.telleza.util.IntervalLoggerReader;
import uk.org.telleza.util.LoggerUtil;

public class ReadLogger {
    public static void main( String[] args ) {
        // Clears any installed security manager before the logger lookup and the reads.
        System.setSecurityManager( null );
        
        Logger logger = LoggerUtil.findLogger();
        // The applet passes itself as the observer and its chosen measure count here; this passes
        // `null` and a count of 10.
        IntervalLoggerReader reader = new IntervalLoggerReader( logger, null, 10);
        reader.setReadInterval( 2000 );
        
        // Unlike the applet, which starts the reader on a new thread, this calls `run()` directly,
        // so `main` returns only when the reader does.
        reader.run();
    }
}
