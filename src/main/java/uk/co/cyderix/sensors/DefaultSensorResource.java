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
	 * @param address Address of the sensor.
	 * @param nvolts The number of possible volt ranges the sensor could be in
	 * @param volts The volt range.
	 * 
	 * @throws SensorResourceException always
	 */	
	public Sensor getSensor(int address, int nvolts, int volts) 
		throws SensorResourceException { 
		// Every lookup fails, so a caller using this resource always ends up in its
		// SensorResourceException handler.
		throw new SensorResourceException(
			"Sensor "+address+" "+nvolts+" not in list");
	}
}
