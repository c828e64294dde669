package uk.co.cyderix.sensors;

/**
 * This class is the user calibrated version of Linear Sensor
 * 
 */

public class CalLinearSensor extends LinearSensor {
	private double calibrationPoint; // The units at the calibration point
	private int calibrationValue; 	// The raw calibration value
	private double unitsPerADC;

	/**
	 * Constructs a CalLinearSensor calibrated at the given raw value
	 */	
	public CalLinearSensor(
	int sensorId, int sensorRange, int sensorType, double inputMin, double inputMax,
    double fullScaleValue, String unit, String name, double dp, double resolution, double error, int channel, double minOutput, double maxOutput, 
    int calibrationValue) {
		super(sensorId,sensorRange,sensorType,inputMin,inputMax,fullScaleValue,unit,name,dp,resolution,error,channel,minOutput,maxOutput);
		this.calibrationValue = calibrationValue;
		// calibrationPoint is the linear value at the constructor's raw value, and setCalibrationValue
		// later changes only the raw value.
		this.calibrationPoint = super.manipulateToSavableNumber(calibrationValue).doubleValue();
		// The scale's span over the full-scale raw value, as rawScale uses it.
		this.unitsPerADC = range/v2a;
	}

	/**
	 * The value for which the sensor was last calibrated.
	 * This is how the Linear version return the last calibration value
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
	 */	
	public void setCalibrationValue(int calibrationValue) {
		// Later savable values are offset from this raw value, while calibrationPoint keeps its
		// constructed value.
		this.calibrationValue = calibrationValue;	
	}

	/**
	 * Produces the savable measurement of raw.
	 * Linear conversion based on the LinearSensor's conversion factor 
	 * and the user calibration done previously.
	 * 
	 * @param raw The measurement from the logger device
	 * @return The savable vernier measurement
	 */
	public Number manipulateToSavableNumber(int raw) {
		double doTmp,val = 0;
		// Interface Calibrated
		val = calibrationPoint + 
		      (unitsPerADC*(raw-calibrationValue));

		// Round down to the resolution
		doTmp = Math.floor(val/resolution)*resolution;
		// The result is clamped to the range minOutput to maxOutput.
		if (doTmp > maxOutput) {
			return new Double(maxOutput);
		}
		else if (doTmp < minOutput) {
			return new Double(minOutput);
		}
		else {
			return new Double(doTmp);
		}
	}
}
