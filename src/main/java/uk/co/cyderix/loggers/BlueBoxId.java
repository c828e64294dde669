package uk.co.cyderix.loggers;

/**
 *  An entry in an array representing a range.  Used by BlueBoxChooser and
 * its extending classes.
 * @see BlueBoxChooser
 */
public class BlueBoxId{

    /**
     * desc is display text; range is the ID a chooser returns.
     */
    String desc;
    int range;

    public BlueBoxId(String desc, int range){
	this.desc=desc;
	this.range=range;
    }

    public String getDesc(){
	return desc;
    }

    public int getRange(){
	return range;
    }

}
