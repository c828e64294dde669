package uk.co.cyderix.sensors;

/**
 * <p/>
 *
 * Exception that can be thrown by a class fulfilling the SensorResource interface
 * 
 */

public class SensorResourceException extends Exception {
    public SensorResourceException() {
    }

    /**
     * The message names which lookup or read step failed.
     */
    public SensorResourceException(String s) {
        super(s);
    }
}
