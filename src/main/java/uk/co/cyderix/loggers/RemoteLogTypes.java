package uk.co.cyderix.loggers;

/**
 * Holds some constants used when working with Vernier logger files
 * 
 */
public interface RemoteLogTypes {

	/**
	 * Logging is done at default intervals, (time given by logger), all
	 * assigned sensors are logged, may be log resolution / error problems
	 */
	public final static int REMOTE_AUTO = 1;

	/**
	 * Logging is done at fixed intervals, (interval given by user) only one
	 * sensor is chosen, values averaged as appropriate
	 */
	public final static int REMOTE_AUTO_AVERAGED = 2;

	/**
	 * Only one measurement is taken & logged; there
	 * are no options yet for this
	 *  
	 */
	public final static int REMOTE_FIXEDTIME = 3;

	/**
	 * Logging is done at fixed intervals, only specified sensors are logged,
	 * saves memory
	 * 
	 */
	public final static int REMOTE_SNAPSHOT = 4;

	/**
	 * Logging is done at fixed intervals, single sensor, data is only written
	 * every n minutes, saves memory unless fastest log rate is much faster than n
	 * minutes, in which case memory is wasted
	 *  
	 */
	public final static int REMOTE_FRUGAL = 5;

	/**
	 * An array of the standard names of remote logger log types
	 */
	public final static String[] REMOTE_NAMES = { "Auto",
			"Averaged auto",
			"Fixed time",
			"Snapshot",
			"Frugal" };

}
