package uk.co.cyderix.sensors;

/**
 * This class is the user calibrated version of Logarithmic Sensor
 * 
 */

public class CalLogarithmicSensor extends LogarithmicSensor {
	
	private double calibrationPoint; // The units at the calibration point
	private int calibrationValue; 	// The raw calibration value
	private double unitsPerADC;	// The exponent units per ADC step
	private double tempCalibrationValue;
	
	/**
	 * Constructs a CalLogarithmicSensor calibrated at the given raw value
	 */
	public CalLogarithmicSensor(
	int sensorId, int sensorRange, int sensorType, double inputMin, double inputMax,
	double fullScaleValue, String unit, String name, double dp, double resolution, double error, int channel, double minOutput, double maxOutput,
	int calibrationValue) {
		
		super(sensorId,sensorRange,sensorType,inputMin,inputMax,fullScaleValue,unit,name,dp,resolution,error,channel,minOutput,maxOutput);
		this.calibrationValue = calibrationValue;
		// The display value at the constructor's raw value becomes the calibration point, and
		// later calibration changes do not update it.
		this.calibrationPoint = super.manipulateToDisplayNumber(calibrationValue).doubleValue();
		// The exponent's span over the full-scale raw value, as rawScale uses it.
		this.unitsPerADC = range/v2a;
	}
	
	/**
	 * Produces the savable measurement of raw, the base-10 exponent of the display value.
	 * Linear conversion based on the LinearSensor's conversion factor and the calibration done previously.
	 * 
	 * @param raw The measurement from the logger device
	 * @return The savable vernier measurement
	 */
	public Number manipulateToSavableNumber(int raw) {
		double doTmp,val = 0;
		// calibrationPoint is a display value, so its exponent is the start
		val = Math.log(calibrationPoint)/Math.log(10.0) + 
		      (unitsPerADC*(raw-calibrationValue));

		// Round down to the resolution
		doTmp = Math.floor(val/resolution)*resolution;
	
		if (doTmp > logMaxOutput) {
			return new Double(logMaxOutput);
		}
		else if (doTmp < logMinOutput) {
			return new Double(logMinOutput);
		}
		else {
			return new Double(doTmp);
		}
	} 

	/**
	 * Produces the users view measurement of raw.
	 * This requires an exponential transform of the savable measurement.
	 * 
	 * @param raw The measurement from the logger device
	 * @return The user view vernier measurement
	 */
	public Number manipulateToDisplayNumber(int raw) {
		double val=0;
		double doLog = 0;
		
		// The savable value is a base-10 logarithm of the displayed value.
		double doTmp = manipulateToSavableNumber(raw).doubleValue();
		
		// Integer part of the logarithm, rounded down, so -0.5 gives -1
		doTmp = (int)Math.floor(doTmp);

		doTmp = Math.pow(10.0,doTmp);

		// Round the point to 10^n by your LOG accuracy
		val = Math.pow(10.0,manipulateToSavableNumber(raw).doubleValue())/(doTmp*resolution);
		val = Math.rint(val)*(doTmp*resolution);
		// Get the LOG value of the rounding step
		doLog = (int)(Math.floor(Math.log(doTmp*resolution)/Math.log(10.0)));
		doLog = -1*doLog;
		val = Math.rint(val*Math.pow(10.0,doLog));
		val = (val/Math.pow(10.0,doLog));


		// Set maximum values
		if (val > maxOutput) {
			return new Double(maxOutput);
		}
		else if (val < minOutput) {
			return new Double(minOutput);
		}
		else {
			return new Double(val);
		}
	}

	/**
	 * The value for which the sensor was last calibrated.
	 * This is how the Logarithmic version return the last calibration value
	 * 
	 * @return The last calibration value
	 */
	public Double getCalibrationPoint() { 
		return new Double(calibrationPoint);
	}

	/**
	 * Modifies the calibration.
	 * Sets the raw value at the calibration point.
	 * 
	 * @param calibrationValue The raw value at the point being calibrated
	 * 
	 */
	public void setCalibrationValue(int calibrationValue) {
		this.calibrationValue = calibrationValue;
	}


}
