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
	  public Sensor getSensor (int sensorId, int sensorRange, int channel) throws SensorResourceException ;

}
