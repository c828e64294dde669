package uk.co.cyderix.sensors;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads sensor definitions from a formatted text resource and builds Sensor objects from them.
 */


public class FileSensorResource implements SensorResource {
	
    //reads the main sensor data from file
    protected StreamTokenizer stokenizer;
    /**
     * The buffer is marked at its start so each getSensor call can reset and scan again from the
     * top; reset only works while no more than 32000 characters have been read since the mark.
     */
    protected BufferedReader sbuffer;

    //not set by either constructor
    protected BufferedReader ibuffer;
    protected StreamTokenizer itokenizer;  
    
    
    
    /**
     * Opens a file from inside a jar file, and creates some buffering streams
     *
     * @param  sensorDataLocation    The packaged data file which will be read
     * 
     */
	public FileSensorResource(String sensorDataLocation) throws SensorResourceException{
		 System.out.println("About to try to read sensor file " + sensorDataLocation);
		try {
			//important note: getResource uses '/'s regardless of platform rather than File.separator	            
			URL fileurl =  getClass().getResource( sensorDataLocation ); 	                 
			// getResource returns null when no resource has this name, so openStream then throws,
			// and the catch below turns that into a SensorResourceException.
			InputStreamReader istream =  new InputStreamReader (fileurl.openStream()); 
			// The buffer size matches the mark limit below. A target line lying past the first
			// 32000 characters makes the later reset fail with "Couldn't reset stream".
			sbuffer = new BufferedReader (istream, 32* (1000));
			sbuffer.mark(32* (1000));
			stokenizer = new StreamTokenizer(sbuffer);
			// Each data line is read as a number token followed by a double-quoted string token
			// holding the comma-separated fields.
			stokenizer.slashSlashComments(true);
		}
		
		catch (Exception iErr) { //if anything fails, then scream and re-throw
			iErr.printStackTrace();
			throw new SensorResourceException("Couldn't create Sensor Resource");
		}		
		
	}

	
	
	
    /**
     * This constructor decodes the data file as ISO-8859-1, whereas the resource constructor uses
     * the platform default charset.
     */
    public FileSensorResource (FileInputStream sDSFile, FileInputStream cIFile) throws SensorResourceException {
    	//this is used for reading a text file.  It then creates streams which buffer
    	//the reading so that it can be manipulated.
    	
    	System.out.println("about to try to read file " + sDSFile.toString());
        try {
        	sbuffer = new BufferedReader (new InputStreamReader (sDSFile, "ISO-8859-1"), 32* (1000));
			// This mark has the same 32000 character limit as the one in the resource constructor.
			sbuffer.mark(32* (1000));
			stokenizer = new StreamTokenizer(sbuffer);
			stokenizer.slashSlashComments(true);
        }
        catch (Exception iErr) {
            iErr.printStackTrace();
            throw new SensorResourceException("Couldn't create Sensor Resource");
        }
                           
    } 
    
    
    
    /**
     * Creates either a Table, Linear, Log or Cal Linear / Log sensor based on the sensorId and sensorRange.
     */    
    public Sensor getSensor (int sensorId, int sensorRange, int channel) throws SensorResourceException
	{
    	
    	//the text read from the matching line of the sensor data file
    	String extendedData; 
    	extendedData = new String();
          
    	// An id or range of 0xff is rejected before any reading, so the stream position is left
    	// unchanged.
    	if (sensorId == 0xff || sensorRange == 0xff) {
    		System.out.println("sensorId = " + sensorId + " range = " + sensorRange);
           throw new SensorResourceException("Invalid sensorId / range");
    	}
		
		/*
		 * Each sensor id has 42 range lines; ids below 19 with range 0 are stored on the range 1 line.
		 */
		
		int targetLine = 0;
		// The range 0 line is shared with range 1 for ids below 19, so id 5 with range 0 gives
		// line 211, the same as range 1. Id 5 with range 3 gives 213.
		if (sensorId < 19
				&& sensorRange == 0) {
			targetLine = 1 + (sensorId * 42);
		} else {
			// Line numbers stay unique per id only while the range is below 42; range 42 of id 5
			// gives 252, the same as range 0 of id 6.
			targetLine = (sensorId * 42)
					+ sensorRange;
		}
    	System.out.println(sensorId + " " + sensorRange + " " + targetLine);	
                
        	//the main data-reading loop
            int ttype;
            // Tokens are scanned forward from the current position, and any number token equal to
            // targetLine matches, not only one at the start of a line.
            do {
                try {
                    ttype = stokenizer.nextToken();
                }
                catch (IOException iErr) {
                    throw new SensorResourceException("Couldn't read sensor data");
                }
                if (stokenizer.ttype == StreamTokenizer.TT_NUMBER) {
                	//This is executed iff we need to start reading in a specific line
                    if (stokenizer.nval==targetLine) {
                    	
                    	try {
                    		//get the next token, which holds the rest of the line
                            ttype = stokenizer.nextToken();
                        }
                        catch (IOException iErr) {
                            throw new SensorResourceException("Couldn't read Sensor data");
                        }
                        
                            extendedData = stokenizer.sval;
                            // An IOException while looking ahead is ignored; ttype then keeps the
                            // type of the string token.
                            try {
                                ttype = stokenizer.nextToken();
                            }
                            catch (IOException iErr) {
                            }
                            //if a second quoted part follows, then add it onto the line
                            if (ttype=='"') {
                            	extendedData +=" "+ stokenizer.sval;
                        }
                        
                        // Any token consumed by the look-ahead does not matter, because the stream
                        // is reset below.
                        break;
                    }
	
                }
                
                
             if (ttype == StreamTokenizer.TT_EOF) {
                    break;
                }
            } while (true);
        	
            
            // Both branches reset, so the next lookup always starts at the mark rather than where
            // this scan stopped. The look-ahead after the file's last line also ends at EOF, so
            // only a scan that found no line fails.
            if (ttype == StreamTokenizer.TT_EOF && extendedData.length() == 0) {
            	
            	try {
                    sbuffer.reset();
                }
                catch (IOException iErr) {
                    throw new SensorResourceException("Couldn't reset stream");
                }
                throw new SensorResourceException("Sensor not in list");
            }
            else {
                try {
                    sbuffer.reset();
                }
                catch (IOException iErr) {
                    throw new SensorResourceException("Couldn't reset stream");
                }
                
            }
            
            
            // Now we process the extended data
           
            /*
             * We ignore the "extended" data in cases where the sensor is a control sensor and just return the sensor
             */
            
            StringTokenizer tokenizer = new StringTokenizer(extendedData,",");  
            
            // Id 41 is a control sensor: its line is parsed in its own layout and nothing after
            // the control fields is read.
            if (sensorId == 41) {  
            	
                // Stored as: name, on-screen flag, sensor id, unit, sensor range, number of controls,
                // then the control strings, the control numbers and the command states
            	tokenizer.nextToken(); //skip over the "sensor name", which is useless
         	
            	// Boolean.valueOf gives true only for "true", ignoring case; any other text gives
            	// false.
            	Boolean onScreen = Boolean.valueOf(tokenizer.nextToken()).booleanValue();
            	int sId = Integer.valueOf(tokenizer.nextToken());
                String sUnit = tokenizer.nextToken();
                int   sRange = Integer.valueOf(tokenizer.nextToken());
                // A negative count makes the array allocation throw NegativeArraySizeException.
                int numControls = Integer.valueOf(tokenizer.nextToken());
                String [] controlStrings = new String[numControls];
               // The line holds three blocks of numControls fields each, in this order: strings,
               // numbers, states.
               for (int i=0;i<numControls;i++){
            	   controlStrings[i] = tokenizer.nextToken();
               }
               int[] controls = new int[numControls];
               //control numbers are in base 10
               for (int i=0;i<numControls;i++){
            	   controls[i] = Integer.valueOf(tokenizer.nextToken());
               }
               
               int[] commandStates = new int[numControls];
               for (int i=0;i<numControls;i++){
            	   commandStates[i] = Integer.valueOf(tokenizer.nextToken());
               }
               // Both the requested id and the id read from the line are passed on.
               return new ControlSensor(sensorId, sId, sUnit, sRange, numControls, controlStrings, controls, commandStates, channel);
     
            }//end of if control sensor
            
            System.out.println("About to extract data from string");
        
            //Fill out the (reg'lar) sensor using the already-known data from reading the list
            int	sensorType = 0;
            double inputMin = 0.0, inputMax = 0.0, minOutput = 0.0, maxOutput = 0.0;
            
           // Field order is name, unit, id, range, input min, input max, value at full scale, dp,
           // resolution, error, type, then an optional extended field.
           String sName = tokenizer.nextToken();
           String sUnit = tokenizer.nextToken();
           int   sId = Integer.valueOf(tokenizer.nextToken());
           int   sRange = Integer.valueOf(tokenizer.nextToken());      
            
            inputMin = Double.valueOf(tokenizer.nextToken());
            inputMax = Double.valueOf(tokenizer.nextToken());
           
            double fullScaleValue = Double.valueOf(tokenizer.nextToken());
                       
            int dp = Integer.valueOf(tokenizer.nextToken()).intValue(); 
            
            double input_resolution = Double.valueOf(tokenizer.nextToken());

            double input_error = Double.valueOf(tokenizer.nextToken());   

            //intended to distinguish between different types of sensor
            sensorType = Integer.valueOf(tokenizer.nextToken()).intValue();
            
            Sensor newSensor;
         
            // Only the twelfth comma field is examined; anything after it is ignored.
            if (tokenizer.hasMoreElements()) {
            	String datatodecode = tokenizer.nextToken();
            	// StringTokenizer drops empty tokens, so a leading '^' gives no empty first field.
            	// stemp2 below only counts fields, and stemp is the one consumed.
            	StringTokenizer stemp = new StringTokenizer(datatodecode,"^");
            	
                    
                    if (datatodecode.charAt(0) == '^') {
                  

                        StringTokenizer stemp2 = new StringTokenizer(datatodecode,"^");
                        int tempInt = 0;
                        while (stemp2.hasMoreTokens()) {
                            stemp2.nextToken();
                            tempInt++;
                        }
                    
                    // More than two '^' fields means min, max and imp are given explicitly; for
                    // example "^0^100^x" has three.
                    if (tempInt > 2) {
                    	System.out.println("In the extended data bit");
                    	
      
                    	try {
	                        minOutput = Double.valueOf(stemp.nextToken()).doubleValue();
	                        maxOutput = Double.valueOf(stemp.nextToken()).doubleValue();
	                        String imp = stemp.nextToken();
	                        System.out.println("Min: "+ minOutput);
	                    	System.out.println("Max: "+ maxOutput);
	                    	System.out.println("Imp: "+ imp);
                    	}catch (NoSuchElementException e) {
                    		throw new SensorResourceException("Invalid extended data");
                    	}
                  
                    	// The two fields after imp are skipped, and whatever remains must be a
                    	// table.
                    	try {
                            stemp.nextToken();
                            stemp.nextToken();
                    	}catch (NoSuchElementException e) {
                    		throw new SensorResourceException("Invalid extended data");
                    	}
                    	
                    	
                    if (stemp.hasMoreTokens()) {
	                        //table data in the format
	                        //table^adcValue^value^...^adcValue^value^endtable
	                        System.out.println("Recognized table data");
	                        Vector<Integer> tempVector = new Vector<Integer>();
	                        Vector<Double> tempVector2 = new Vector<Double>();
	                        boolean intVector = true;
	                        boolean tableComplete = false;
	                        // The expected form is table^100^0.0^200^1.5^endtable, with ADC values
	                        // as integers and output values as doubles.
	                        if (stemp.nextToken().compareTo("table") == 0) {
	                            while (stemp.hasMoreTokens()) {
	                                String tableToken = stemp.nextToken();
	                                if (tableToken.compareTo("endtable") == 0) {
	                                	tableComplete = true;
	                                	break;
	                                } else {
	                                    // Entries alternate between integer ADC values and double
	                                    // outputs, starting with an ADC value.
	                                    if (intVector) {
	                                        tempVector.addElement(Integer.valueOf(tableToken));
	                                    } else {
	                                        tempVector2.addElement(Double.valueOf(tableToken));
	                                    }
	                                    intVector = !intVector;
	                                }
	                            }
	                        	System.out.println("Got all the table data");
	                            if (!tableComplete) 
	                            	throw new SensorResourceException("Invalid table data");
	                            
	                                //proceeds only if "endtable" was found
	                            	if (tempVector.size() == tempVector2.size()) {
	                                int[] adcTable = new int[tempVector.size()];
	                                double[] valueTable = new double[tempVector2.size()];
	                                for (int i = 0; i < adcTable.length; i++) {
	                                    adcTable[i] = tempVector.elementAt(i).intValue();
	                                    valueTable[i] = tempVector2.elementAt(i).doubleValue();
	                                }
	                                // At least two pairs are needed here. Only the first two ADC
	                                // values are compared, so a table is reversed only when it is
	                                // entirely descending.
	                                if (adcTable[0] > adcTable[1]) {
	                                    //table has descending values of adc
	                                    //Reverse the whole thing
	                                    for (int i = 0; i < adcTable.length / 2; i++) {
	                                        int tempInt2 = adcTable[i];
	                                        double tempDouble = valueTable[i];
	                                        adcTable[i] = adcTable[adcTable.length - 1 - i];
	                                        valueTable[i] = valueTable[valueTable.length - 1 - i];
	                                        adcTable[adcTable.length - 1 - i] = tempInt2;
	                                        valueTable[valueTable.length - 1 - i] = tempDouble;
	                                    }
	                                }
	                            	System.out.println("Made it to TableSensor init");
	                                newSensor = new TableSensor(sId, sRange, sensorType, inputMin, inputMax, fullScaleValue, sUnit,
		                                         sName, dp, input_resolution, input_error, channel,  minOutput, 
		                                         maxOutput, adcTable, valueTable);
	                                return newSensor;
	                            } else {
	                                throw new SensorResourceException("Invalid table data");
	                                
	                            }
	 
	                        } else {//case where "table" isn't the next token after the stuff with "^"...
	                            throw new SensorResourceException("Invalid table data");
	                        }
                    	} else {//case where there are no more tokens after the "^" 
                            // The logarithmic form is chosen only for ids 1 to 18 with ranges 16
                            // to 23; the same test is repeated in each branch below.
                            if ((sId > 0) && (sId < 19) && ((15 < sRange) && (sRange < 24))) {
                                newSensor = new LogarithmicSensor(sId, sRange, sensorType, inputMin, inputMax, fullScaleValue, 
                                		  sUnit, sName, dp, input_resolution, input_error, channel, minOutput, 
                                		  maxOutput); 
                                return newSensor;
                              } else {
                                newSensor = new LinearSensor(sId, sRange, sensorType, inputMin, inputMax, fullScaleValue, sUnit, 
                                          sName, dp, input_resolution, input_error, channel,  minOutput, maxOutput);      
                                return newSensor;  
                              }
                      
                        }//end of if there are any more tokens or not
                      }//end of if there are more than 2 tokens
                      else {
                    	  // With two or fewer '^' fields, the output bounds come from inputMin and
                    	  // fullScaleValue instead.
                    	  if ((sId > 0) && (sId < 19) && ((15 < sRange) && (sRange < 24))) {
                              double min = Math.min(inputMin, fullScaleValue);
                              double max = Math.max(inputMin, fullScaleValue);
                              int newMin,newMax;     
                              double adjMin,adjMax, minCounting, maxCounting;
 
                              // The exponent's order of magnitude rounds down, so -0.5 gives -1.
                              newMin = (int)Math.floor(min);
                              adjMin = Math.pow(10,newMin)* input_resolution;
                              // 10^min is rounded to input_resolution at its own order of
                              // magnitude. For example, with min 2.5 and resolution 0.1, 10^2.5 is
                              // 316.23, the step is 10, and the result is 320.
                              minCounting = Math.rint(Math.pow(10,min) / adjMin)* adjMin;              
                              // The second rounding removes floating-point residue at the step's
                              // decimal place.
                              adjMin = Math.rint(minCounting* Math.pow(10, - (int)Math.floor(Math.log(adjMin)/Math.log(10)))) / Math.pow(10, -(int)Math.floor(Math.log(adjMin)/Math.log(10)));            
                              newMax = (int)Math.floor(max);
                              adjMax = Math.pow(10,newMax)* input_resolution;
                              maxCounting = Math.rint(Math.pow(10,max) / adjMax)* adjMax;
                                  adjMax = Math.rint(maxCounting* Math.pow(10, - (int)Math.floor(Math.log(adjMax)/Math.log(10)))) / Math.pow(10, -(int)Math.floor(Math.log(adjMax)/Math.log(10)))   ;
                                  newSensor = new LogarithmicSensor(sId, sRange, sensorType, inputMin, inputMax, fullScaleValue, sUnit, 
                                            sName, dp, input_resolution, input_error, channel, adjMin, adjMax);
                                  return newSensor;
   
                            }//end of sId within bounds?
                            
                            else {
                            	// For a linear sensor, the smaller and larger of inputMin and
                            	// fullScaleValue are used directly as the output bounds.
                            	double min = Math.min(inputMin, fullScaleValue);
                                double max = Math.max(inputMin, fullScaleValue);
                                newSensor = new LinearSensor(sId, sRange, sensorType, inputMin, inputMax, fullScaleValue, sUnit, 
                                          sName, dp, input_resolution, input_error, channel, min, max);
                                return newSensor;
                          }
                    		
                      }
                    
                    }//end of if first character is ^
                    else {   //this takes cases of: cal_log and cal_lin
                        int calCode = 0;

                         try {
                           // Characters 2 to 5 of the first field are read as hex; for "0x1A2B"
                           // this gives 6699. A field shorter than 6 characters throws
                           // StringIndexOutOfBoundsException, which is not caught here.
                           calCode = Integer.parseInt(stemp.nextToken().substring(2,6),16);
                           minOutput = Double.valueOf(stemp.nextToken()).doubleValue();
                           maxOutput = Double.valueOf(stemp.nextToken()).doubleValue();
                           // Four fields must be present, or the lookup fails with "Invalid
                           // extended data".
                           stemp.nextToken(); //skip the unused field after maxOutput
                        }catch (NoSuchElementException e) {
	                            	throw new SensorResourceException("Invalid extended data");
	                      }
                         
                    if ((sId > 0) && (sId < 19) && ((15 < sRange) && (sRange < 24))) {
                            
                            //this block creates the cal_log sensor
                            newSensor = new CalLogarithmicSensor(sId, sRange, sensorType, inputMin, inputMax, fullScaleValue, sUnit, sName, 
                                    dp, input_resolution, input_error, channel, minOutput, maxOutput,calCode);
                            return newSensor;
                                
                          } else {
                              //this block creates the cal_lin sensor
                          	newSensor = new CalLinearSensor(sId, sRange, sensorType, inputMin, inputMax, fullScaleValue, sUnit, sName, 
                                    dp, input_resolution, input_error, channel, minOutput, maxOutput,calCode);
                              return newSensor;
                            }
                    	
                    }//end of else for the inner if condition testing whether first char is '^'
            }else{//reaching this case means tokenizer.hasMoreElements() is not true
                // A line with only the eleven fixed fields cannot produce a sensor.
                throw new SensorResourceException("No extended data for sensor");
                
            }//end of if-else checking whether extended data exists or not
            
         
		}//end of getSensor
}
