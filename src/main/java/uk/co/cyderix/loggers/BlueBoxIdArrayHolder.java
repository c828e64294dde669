package uk.co.cyderix.loggers;

/**
 *  A class that holds a BlueBoxId array, so Hashtables of arrays can be
 * created.  Used by BlueBoxChooser
 * @see BlueBoxChooser
 */
public class BlueBoxIdArrayHolder{
    /**
     * Stores the given array itself, which is one of the chooser's static arrays.
     */
    public BlueBoxId[] ids;
    
    public BlueBoxIdArrayHolder(BlueBoxId[] ids){
	this.ids=ids;
    }
}
