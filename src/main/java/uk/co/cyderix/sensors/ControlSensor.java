package uk.co.cyderix.sensors;

/**
 * A control sensor is a sensor that doesn't really exist
 * Instead of reading any analogue inputs it reads predefined values 
 * from the A/D lines. 
 * 
 */
public class ControlSensor extends Sensor {


	protected int flags;
	protected int numStates;
	protected String[] states; 
	protected int[] graphValues;
	protected int interval;

	/**
	 * Standard constructor 
	 * it requires the states arrays and number of
	 * states that the sensor can work in.
	 * 
	 * @param address Address of the sensor
	 * @param type Type of the sensor
	 * @param name Name for this sensor
	 * @param flags Sensor flags
	 * @param numStates Number of states this sensor can read
	 * @param st Labels for the various states
	 * @param vals Numbers to determine the states from
	 * @param gvals Graph numbers to plot to for the different states
	 * @param gamid GAMID
	 */
	public ControlSensor(int address, int type, String name, int flags, 
						 int numStates, String st[], int vals[], 
						 int gvals[], int gamid) {
		super(address,type,name,gamid);
		this.flags=flags;
		this.numStates = numStates;
		System.out.println("NumStates = "+numStates);
		
		// st and gvals must hold at least numStates entries. numStates must be non-zero for the
		// interval division below.
		this.states = new String[numStates];
		for(int i=0;i<numStates;i++) {
			states[i] = st[i];
		}
		graphValues = new int[numStates];
		for(int i=0;i<numStates;i++) {
			graphValues[i] = gvals[i];
		}
		// The 0xffc0 (65472) raw span is split into equal bands, so 4 states give bands of 16368.
		this.interval = 0xffc0/numStates;
	}

	protected int rawScale(int raw) {
		int tmp=numStates-1;
		// Returns the index of the first band whose upper edge is above raw. With 4 states, raw
		// 20000 gives 1. A raw value at or above the last band's edge, such as full scale, is in
		// the last band.
		for(int i=1;i<numStates+1;i++) {
			if(raw<i*(interval)) {
				tmp=i-1;
				break;
			}
		}
		return tmp;
	}

	/**
	 * Control sensors aren't measured in anything so this returns "".
	 * 
	 * @return ""
	 */
	public String getUnit() {	return "";}

	/**
	 * Control sensors simply tell you the state, so error is 0
	 * 
	 * @return 0.0
	 */		
	public double getError() {return 0.0;}
	/**
	 * Control sensors simply tell you the state, so resolution is 0
	 * 
	 * @return 0.0
	 */			
	public double getResolution() { return 0.0;}

	/**
	 * Control sensors will be shown on a graph so map raw 
	 * values to numbers for the graph.
	 * 
	 * @param raw Raw reading from the logger
	 * @return The graph value for the state that is selected
	 */	
	public Number manipulateToDisplayNumber(int raw) {
		// The state index selects the number to plot for that state.
		return new Integer(graphValues[rawScale(raw)]);
	}

	/**
	 * Control sensors are displayed as strings.
	 * 
	 * @param raw Raw reading from the logger
	 * @return The string for the state selected
	 */	
		public String manipulateToString(int raw) {
			// The same state index selects the label, so label and graph value always agree.
			return states[rawScale(raw)];
		}

		/**
		 * Control sensors are stored the same way they are displayed
		 * 
		 * @param raw Raw reading from the logger
		 * @return The graph value for the state that is selected
		 */	
			public Number manipulateToSavableNumber(int raw) {
				// Saved numbers are the graph values, so saved and displayed data match.
				return manipulateToDisplayNumber(raw);
			}

/**
	 * Control sensors cannot be calibrated so this returns null
	 * 
	 * @return null
	 */
	public Double getCalibrationPoint() {return null;}

	/**
	 * Control sensors cannot be calibrated so this does nothing
	 * 
	 */
	public void setCalibrationValue(int raw) {}
	
}
