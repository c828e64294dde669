/*
 * Holds one reading as a value string and the time string it was taken at, both empty until set.
 */
package uk.org.telleza.util;

public class SensorDataItem {
	private String _data = "";
	private String _time = "";

	public SensorDataItem(){
	}

	public SensorDataItem(String data, String time){
		_data = data;
		_time = time;
	}

	public void setTime(String t){
		_time = t;
	}

	public String getTime(){
		return _time;
	}

	public void setData(String d){
		_data = d;
	}

	public String getData(){
		return _data;
	}
}
