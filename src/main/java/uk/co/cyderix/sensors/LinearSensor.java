package uk.co.cyderix.sensors;

/**
 * <p/>
 * Stores calibration data and a method to convert an ADC value to a display
 * value for a sensor with a linear scale.
 *
 */
public class LinearSensor extends AnalogueSensor {

    public LinearSensor (int sensorId, int sensorRange, int sensorType, double inputMin, double inputMax, 
            double fullScaleValue, String unit, String name, 
            double dp, double resolution, double error, int channel, 
            double minOutput, double maxOutput){ 
            
            
       super(sensorId, sensorRange, sensorType, inputMin, inputMax, fullScaleValue, unit, name, dp,  resolution, error, channel, minOutput, maxOutput);
      
    }
    
    /**
     * The display value delegates to the savable value, so a subclass that overrides
     * manipulateToSavableNumber, such as TableSensor, changes both.
     */
    public Number manipulateToDisplayNumber(int adcData) {
    	//the display value is the same as the savable value for a linear sensor
    	return this.manipulateToSavableNumber(adcData );
	}
    public Number manipulateToSavableNumber(int adcData) {
    	
    	// The scaled value is clamped into [minOutput, maxOutput].
    	double unbounded_value = rawScale(adcData);

    	if (unbounded_value>maxOutput)
    		return new Double(maxOutput);
    	else if (unbounded_value<minOutput)
    		return new Double(minOutput);
    	else
    		return new Double(unbounded_value);
    }
}
