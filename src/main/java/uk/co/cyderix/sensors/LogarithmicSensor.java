package uk.co.cyderix.sensors;

/**
 * <p/>
 * Stores calibration data and a method to convert an ADC value to a display
 * value for a Logarithmic sensor.
 *
 */
public class LogarithmicSensor extends AnalogueSensor {

	protected double logMaxOutput; 

	protected double logMinOutput;

	public LogarithmicSensor (int sensorId, int sensorRange, int sensorType, double inputMin, double inputMax, 
			double fullScaleValue, String unit, String name, 
			double dp, double resolution, double error, int channel, 
			double minOutput, double maxOutput){ 

		super(sensorId, sensorRange, sensorType, inputMin, inputMax, fullScaleValue, unit, name, dp,  resolution, error, channel, minOutput, maxOutput);

		// Savable values are stored as base-10 exponents and clamped against these bounds. A
		// minOutput of 0 gives -Infinity, and a negative one gives NaN, which disables clamping.
		logMaxOutput = Math.log(maxOutput)/Math.log(10.0);
		logMinOutput = Math.log(minOutput)/Math.log(10.0);
		}


	public Number manipulateToDisplayNumber(int adc) {

		// rawScale yields an exponent here; the display value is 10 raised to it.
		double unregulatedValue = rawScale(adc);

		// The order of magnitude rounds down, so -0.5 (0.316) gives -1.
		int newPower = (int)Math.floor(unregulatedValue);

		//round the value to the resolution at its order of magnitude
		double adjVal = Math.pow(10,newPower)* resolution;      
		// The value is rounded to the resolution at its order of magnitude: 2.5 with resolution
		// 0.1 gives 320.
		double finalVal = Math.rint(Math.pow(10,unregulatedValue) /adjVal) * adjVal; 
		double finalADC = Math.rint(finalVal * Math.pow(10,-(int)Math.floor(Math.log(adjVal)/Math.log(10))))  / Math.pow(10,-(int)Math.floor(Math.log(adjVal)/Math.log(10)));

		// Display values are clamped against the linear bounds, while savable values are clamped
		// against the log bounds.
		if (finalADC > maxOutput) return new Double(maxOutput); else if (finalADC < minOutput) return new Double(minOutput); else return new Double(finalADC);
	}

	/**
	 * The saved value stays an exponent, not the displayed quantity.
	 */
	public Number manipulateToSavableNumber(int adcData) {
		double unbounded_value = rawScale(adcData);

		if (unbounded_value>logMaxOutput)
			return new Double(logMaxOutput);
		else if (unbounded_value<logMinOutput)
			return new Double(logMinOutput);
		else
			return new Double(unbounded_value);
	}

}
