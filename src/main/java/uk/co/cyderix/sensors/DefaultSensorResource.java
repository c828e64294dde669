package uk.co.cyderix.sensors;

/**
 * This is the default sensor resource.
 * It is used if no information is available by the caller
 * It knows no sensors and always throws SensorResourceException.
 * 
 */
public class DefaultSensorResource implements SensorResource {
	

	/**
	 * Always fails, as no sensors are known.
	 * 
	 * @param sensorId Id of the sensor.
	 * @param sensorRange The range the sensor is in.
	 * @param channel The channel the sensor is on.
	 * 
	 * @throws SensorResourceException always
	 */	
	public Sensor getSensor(int sensorId, int sensorRange, int channel) 
		throws SensorResourceException { 
		// Every lookup fails, so a caller using this resource always ends up in its
		// SensorResourceException handler.
		throw new SensorResourceException(
			"Sensor "+sensorId+" "+sensorRange+" not in list");
	}
}
