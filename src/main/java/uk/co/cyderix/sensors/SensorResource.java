package uk.co.cyderix.sensors;

/**
 * <p/>
 * Interface defining an entity which can provide a particular sensor
 *
 */


public interface SensorResource {
		       
	  /**
	   * Throws SensorResourceException when the sensor cannot be read or found for this id and
	   * range.
	   */
	  public Sensor getSensor (int sensor_Id, int sensor_Range, int channel) throws SensorResourceException ;

}
