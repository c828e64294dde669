package uk.co.cyderix.loggers;

/**
 *  The default BlueBoxChooser, which gives the same range check ID for
 *  every blue box.
 *
 *  @see Logbook
 *
 */
public class DefaultBlueBoxChooser extends BlueBoxChooser{

    public DefaultBlueBoxChooser(){
	super();
    }

    /**
     * Ignores bbIndex; 62 is the USER_SENSOR "0 - 1000 mV" ID.
     */
    public int getRange(int bbIndex){
	// the user sensor range
	return 62;
    }

}
