package uk.co.cyderix.sensors;

/**
 * Ancestor class for all sensors that operate by making voltage measurements
 * 
 */
public abstract class AnalogueSensor extends Sensor {

	protected String unit;
	protected double delay;
	protected double resolution;
	protected double range;
	protected double offset;
	protected double v2a;
	protected double error;
	
	protected double maxOutput;
	protected double minOutput;

	protected AnalogueSensor(int sensorId, int sensorRange, int sensorType, double inputMin, double inputMax,
		double fullScaleValue, String unit, String name, double dp, double resolution, double error, int channel, double minOutput, double maxOutput) {
		super(sensorId,sensorRange,name,channel);
		offset = inputMin;
		// Raw 0 maps to inputMin and raw 0xffc0 (65472) maps to fullScaleValue. When fullScaleValue
		// is below inputMin, the scale falls as raw rises.
		range = fullScaleValue-inputMin;
		v2a = 0xffc0;
		this.error= error;
		// rawScale divides by resolution, so a zero resolution falls back to 0.00001.
		if(resolution==0)
			this.resolution = 0.00001;
		else
			this.resolution = resolution;
		this.unit = unit;
		this.minOutput = minOutput;
		this.maxOutput = maxOutput;
	}
	/**
	 * A utility method to get the displayed value from the raw data
	 * 
	 * @param raw Raw integer value from the logger
	 * @return Scaled and rounded number
	 */

	protected double rawScale(int raw) {
		// With upper 0 and bottom 100, raw 32736 (half of 65472) scales to 50.0.
		double tmp = raw*(range/v2a)+offset; // Scale.
		// Rounds to the nearest multiple of resolution, with ties to even, so 12.34 with
		// resolution 0.1 gives 12.3.
		tmp = Math.rint(tmp/resolution)*resolution;
		return tmp;
	}

	/**
	 * Produces the measurement for the given raw value as a string.
	 * This implementation returns the display number as a string.
	 * 
	 * @param raw Raw integer value from the logger
	 * @return The measurement that should be displayed
	 */

	public String manipulateToString(int raw){
		// The text is whatever toString gives for the display number.
		return manipulateToDisplayNumber(raw).toString();
	}

	/**
	 * The unit that this sensor measures in.
	 * This applies to the displayed value, not the logged (savable) one.
	 * 
	 * @return Unit of measurement
	 */

	public String getUnit() {	
		return unit;
	}
	/**
	 * The maximum error of the readings in the 
	 * unit returned by getUnit
	 * 
	 * @return Maximum error in units given by getUnit
	 */

	public double getError() {return error;}

	/**
	 * How closely together two readings may be with both counting.
	 * This is useful where you wish to search the savable data for a 
	 * value even if the value was read conventionally.
	 * For example if you receive a value X and its resolution is A you could 
	 * search the recorded data for a value between X-A/2 and X+A/2
	 * 
	 *  @return Minimum resolvable difference
	 */

	public double getResolution() {return resolution;}
	
	/**
	 * If the sensor can be manually calibrated by the user, then this 
	 * returns the display value at the calibration point, this is needed
	 * for calibrating the sensor. This method can also tell whether or not
	 * this sensor is user calibrated (null = no)
	 * 
	 * @return the calibration value, or null if the sensor cannot be calibrated
	 */
	public Double getCalibrationPoint() {
		// Null tells callers that this sensor is not user calibrated. The calibrated subclasses
		// return a value instead.
		return null;
	} 
	
	/**
	 * If the sensor can be manually calibrated by the user,
	 * this sets the point where calibration is calculated from
	 * 
	 * @param raw the raw calibration point
	 */
	public void setCalibrationValue(int raw) {}
	
	}
