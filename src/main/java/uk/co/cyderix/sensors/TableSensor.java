package uk.co.cyderix.sensors;

/**
 * 
 * Stores calibration data and a method to convert an ADC value to a value
 * by linear interpolation in a lookup table.
 * 
 */
public class TableSensor extends LinearSensor {
    
    /**
     * The segment search relies on ascending order and at least two entries.
     */
    int[] tableADC; //Table ADC values in increasing ADC order
    double[] tableValues; //Table values in corresponding order to tableADC values
    
 public TableSensor(int sensorId, int sensorRange, int sensorType, double inputMin, double inputMax, 
            double fullScaleValue, String unit, String name, 
            double dp, double resolution, double error, int channel, 
            double minOutput, double maxOutput, int[] tableADC, double[] tableValues){  
        super(sensorId, sensorRange, sensorType, inputMin, inputMax, fullScaleValue, unit, name, dp,  resolution, error, channel, minOutput, maxOutput);
        //the TableADC and tableValues arrays must be the same length
        if (tableADC.length!=tableValues.length)
            throw new IllegalArgumentException("tableValues and tableADC must have same number of elements");
        // The caller's arrays are kept by reference, not copied.
        this.tableADC = tableADC;
        this.tableValues = tableValues;
} 
    
    public Number manipulateToSavableNumber(int adc) {
        
        // Clamping adc into the table's span keeps the search below within bounds.
        if (adc<tableADC[0])
            adc = tableADC[0];
        else if (adc>tableADC[tableADC.length-1])
            adc = tableADC[tableADC.length-1];
        
        
        int base=0; 
        
             // The loop stops at the first segment whose upper ADC value is at least adc; this
             // always ends because adc is no greater than the last entry.
             while (tableADC[base+1]<adc)
             {
                base++;
             } //Should have found the closest scaling element in the table
             
        double Y  = tableValues[base+1]-tableValues[base];
        double adcDash = adc-tableADC[base];
    
        double xDash = 0.0; 
        // Two equal adjacent ADC values make xDash zero, and the division then yields Infinity or
        // NaN.
        xDash = tableADC[base+1]-tableADC[base];
       
        
        // For example, with entries 100→0.0 and 200→1.5, adc 160 and resolution 0.1, the
        // interpolation gives 0.9.
        double unbounded_value = Math.rint(((adcDash* (Y/xDash))+tableValues[base])/resolution) * resolution;

        if (unbounded_value>maxOutput)
            return new Double(maxOutput);
        else if (unbounded_value<minOutput)
            return new Double(minOutput);
        else
            return new Double(unbounded_value);      
    }

    

	@Override
	public Double getCalibrationPoint() {
		return null;
	}


	@Override
	public void setCalibrationValue(int calValue) {
		
	}

  
}
