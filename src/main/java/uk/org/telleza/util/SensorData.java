/*
 * Collects the value-and-time items recorded for one sensor; getData returns the live Vector, not
 * a copy.
 */
package uk.org.telleza.util;

import java.util.Vector;

public class SensorData {
	private int _sensorID;
	private Vector _items = new Vector();

	public SensorData(int sensorID){
		_sensorID = sensorID;
	}

	public void addData(String data, String time){
		_items.add(new SensorDataItem(data, time));
	}

	public Vector getData(){
		return _items;
	}
}
