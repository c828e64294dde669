/*
 * Polls a data logger and passes each reading to an Observer as a five-slot string array: four
 * logger channels, then a balance value. run() first takes the connected sensors from LoggerUtil
 * and records their names. It then loops until stop() clears the running flag or the loop count is
 * reached, and calls finished() at the end. The interval, the flag and the names are read and
 * written under the object's lock, so other threads can change or query them while run() works on
 * its own thread.
 */
package uk.org.telleza.util;

import java.io.IOException;
import java.util.Vector;

import uk.co.cyderix.balances.OhausScoutII;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.sensors.Sensor;

public class IntervalLoggerReader implements Runnable {
	/**
	 * Static, so each constructor that takes a logger replaces the logger every reader instance
	 * uses.
	 */
	protected static Logger _logger;
	protected int _interval = 1000;
	/**
	 * Number of readings before the run stops itself; zero or less means it runs until stop().
	 */
	protected int _loop = -1;
	protected boolean _running = true;

	protected String[] _sensorNames = null;
	protected String[] _allSensorNames = null;

	protected Observer _observer = null;

	public IntervalLoggerReader(){
	}

	public IntervalLoggerReader(Logger logger, Observer observer){
		_logger = logger;
		_observer = observer;
	}

	public IntervalLoggerReader(Logger logger, Observer observer, int i){
		this(logger, observer);
		_loop = i;
	}

	public synchronized void setReadInterval(int i){
		_interval = i;
	}

	public synchronized int getReadInterval(){
		return _interval;
	}

	public synchronized void stop(){
		_running = false;
	}

	public synchronized boolean isRunning(){
		return _running;
	}

	public synchronized String[] getSensorNames(){
		Vector v = new Vector();

		if (_sensorNames != null){
			for (int i=0; i<_sensorNames.length; i++){
				if (_sensorNames[i] != null){
					// Strip a leading "null" prefix from the sensor name
					if (_sensorNames[i].startsWith("null")){
						// For example "null Light" becomes "Light": the four letters are cut, then
						// the leftover space is trimmed.
						_sensorNames[i] = _sensorNames[i].substring(4);
						_sensorNames[i] = _sensorNames[i].trim();
					}
					
					v.add(_sensorNames[i]);
				}
				else{
					System.out.println("Sensor "+i+" is null");
				}
			}
		}
		else{
			System.out.println("SENSORS are NULL");
		}

		System.out.println("Found...sensors..."+v.size());

		// Convert to an array
		if (v.size() > 0){
			// The compacted list replaces the field, so ["Temp", null, "nullLight"] becomes
			// ["Temp", "Light"] for this and later calls. With no names found, the field is
			// returned unchanged, and it may be null.
			_sensorNames = new String[v.size()];

			for (int i=0; i<v.size(); i++){
				_sensorNames[i] = (String)v.elementAt(i);
				System.out.println(_sensorNames[i]);
			}
		}

		return _sensorNames;
	}

	/**
	 * The names at their channel index, null for an empty channel; null until run() has found sensors.
	 */
	public synchronized String[] getAllSensorNames(){
		return _allSensorNames;
	}

	public void run(){
		int count = 0;
		// One array is reused for every reading, so the observer gets the same object each time
		// and must copy any values it keeps past update().
		String[] data = new String[5];

		OhausScoutII balance = null;

		try{
			// Any exception here is only printed, and the loop below still runs with the name
			// arrays left null.
			Sensor[] sensors = LoggerUtil.initSensors(_logger);

			if (sensors != null && sensors.length > 0){
				// Filled under the lock that getSensorNames compacts them under
				synchronized (this){
					_sensorNames = new String[sensors.length];
					_allSensorNames = new String[sensors.length];

					for (int i=0; i<sensors.length; i++){
						Sensor s = sensors[i];

						if (s != null && s.getName() != null){
							_sensorNames[i] = s.getName();
							_allSensorNames[i] = s.getName();
						}
					}
				}
			}
			else{
				System.out.println("....senors are nul !!!");
			}
		}
		catch(Exception e){
			System.out.println("**RUN****************************************");
			e.printStackTrace();
			System.out.println("**RUN****************************************");
		}

		// This is the main loop
		while(isRunning()) {
	    // Read the data!
			if (_logger != null){
				System.out.println("Trying to read Data from "+_logger.getClass().getName());

				if (_logger != null){
					int noValues = 4;
					String[] tdata = new String[noValues];			

					try{
						// If the read fails, tdata keeps the four nulls it was created with, so
						// that reading carries null channel values.
						tdata = _logger.readDisplayValues();
					}
					catch(LoggerException e){
						System.out.println("Failed to read the signs!");
					}

					for (int i=0; i<noValues; i++){
						data[i] = tdata[i];
					}
				}
				else{
					for (int i=0; i<4; i++){
						data[i] = null;
					}
				}

				System.out.println("Done the logger bit, now for the balance");
				if (balance != null){
					try{
						data[4] = Double.toString(balance.read());
						System.out.println("Balance value is "+data[4]);
					}
					catch(IOException e){
						data[4] = null;
					}
				}
				else{
					data[4] = null;
				}

				if (_observer != null){
					_observer.update(data);
				}
			}

			try{
				// Only a limited run waits between readings
				if (_loop > 0){
					// With a count of 3, readings one and two are each followed by a sleep. The
					// third reading stops the run, and continue skips its sleep.
					if (++count >= _loop){
						this.stop();
						continue;
					}

					Thread.sleep(getReadInterval());
				}
			}
			catch(Exception e){
				System.out.println("**SLEEP***************************************");
				e.printStackTrace();
				System.out.println("**SLEEP***************************************");
			}
		}

		if( _observer != null){
			_observer.finished();
		}
	}
}
