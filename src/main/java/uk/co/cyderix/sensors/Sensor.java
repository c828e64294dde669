package uk.co.cyderix.sensors;

/**
 * <p/>
 * Base class for sensors
 *
 */

public abstract class Sensor {


    /**
     * The minimum (raw) value we will accept as real.
     */

	protected static final int MIN_ADC = 5440;
	
    protected int sensorId, sensorRange;

    protected String name;
    
    protected int channel;
    
    /**
     * Subclasses supply id, range, name and channel; the ranges are derived from the manipulate
     * methods.
     */
    protected Sensor(int sensorId, int sensorRange, String name, int channel) {
    	this.sensorId = sensorId;
    	this.sensorRange = sensorRange;
    	this.name = name;
    	this.channel = channel;
    }  
  
    /*
     * Calculates the highest savable value over the full ADC range (0 to 0xFFFF).
     */
    
    public double getSavableMax() {
    	// Both ends of the ADC range are evaluated because a sensor may map ADC values in
    	// decreasing order.
    	return  Math.max(this.manipulateToSavableNumber(0).doubleValue(), this.manipulateToSavableNumber( 0xFFFF).doubleValue());
    }
     /*
     * Calculates the lowest savable value over the full ADC range (0 to 0xFFFF).
     */

    public double getSavableMin() {
    	return Math.min(this.manipulateToSavableNumber(0).doubleValue(), this.manipulateToSavableNumber(0xFFFF).doubleValue());
    }
    /*
     * Calculates the highest displayable value over the full ADC range (0 to 0xFFFF).
     */

    
    public double getDisplayMax() {
    	return Math.max(this.manipulateToDisplayNumber(0).doubleValue(), this.manipulateToDisplayNumber(0xFFFF).doubleValue());
    }
    
    /*
     * Calculates the lowest displayable value over the full ADC range (0 to 0xFFFF).
     */
    public double getDisplayMin() {
        //Using both of 0 and 0xFFFF as datapoints in order to be robust to the coding (direction) of the sensor
    	return Math.min(this.manipulateToDisplayNumber(0).doubleValue(), this.manipulateToDisplayNumber(0xFFFF).doubleValue());
     }
    
    public String getName() {
        return name;
    }
    public int getSensorId() {
        return sensorId;
    }

    public int getSensorRange() {
        return sensorRange;
    }
    
    public int getChannel() {
        return channel;
    }
    
    
    
    public abstract double getError();
    
	public abstract Number manipulateToDisplayNumber(int adc);
    
	
    public abstract String getUnit();

    /*
     * Converts an ADC value to the number that is stored.
     */
	public abstract Number manipulateToSavableNumber(int adc) ; 
	

	public abstract String manipulateToString( int adcVal);
    
	/**
	 * May return null; TableSensor does.
	 */
	public abstract Double getCalibrationPoint();

    public abstract void setCalibrationValue(int calValue);    
    
    public abstract double getResolution();
}
