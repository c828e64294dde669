/*
 * Finds and opens the first data logger on the machine's ports and lists its sensors. findLogger
 * first makes sure the serial library file is in a folder of java.library.path, copying it from
 * the classpath when no folder has it. It then sets the sensor resource and opens the first logger
 * identified. initSensors resets a logger, refreshes its sensor list and returns the sensors.
 */
package uk.org.telleza.util;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import uk.co.cyderix.loggers.DefaultBlueBoxChooser;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.LoggerIdentifier;
import uk.co.cyderix.sensors.FileSensorResource;
import uk.co.cyderix.sensors.Sensor;

public class LoggerUtil {
	public static void setSensorFile(String sensorFile){
		try{
			Logger.setSensorResource(new FileSensorResource(sensorFile));
			Logger.setBlueBoxChooser(new DefaultBlueBoxChooser());
		}
		catch(Exception e){
      e.printStackTrace();
		}
	}

	public static Sensor[] initSensors(Logger logger){
		boolean isCalibrated = false;

		Sensor[] sensors = null;

		if (logger != null){
			try{
				// A reset or refresh failure is only printed; the sensors are still requested
				// afterwards.
				logger.reset();
				logger.refreshSensorList();
			}
			catch(Exception e){
				e.printStackTrace();
			}

			sensors = getSensors(logger);

			System.out.println("Found "+sensors.length+" Sensors");

			for (int i=0; i<sensors.length; i++){
				Sensor s = sensors[i];

				if (s != null && s.getCalibrationPoint() != null){
					isCalibrated = true;
				}
			}
		}
		else{
			System.out.println("LOGGER NULL!!!!!");
		}

		// Null when no logger was given.
		return sensors;
	}

	public static Sensor[] getSensors(Logger logger){
		return logger.getSensors();
	}

	public static Logger findLogger(){
		Logger logger = null;

		checkForCommDLL();
		
    Vector portList = LoggerIdentifier.getPortList();
    Vector loggers = LoggerIdentifier.getLoggerIdentifiers(portList);

		setSensorFile("sensors.res");

    if (loggers.size() > 0){
      System.out.println("Trying to open logger "+loggers.elementAt(0));
      // Open the first device found
      LoggerIdentifier lIdentifier = (LoggerIdentifier)loggers.elementAt(0);

			try{
				logger = lIdentifier.open();
			}
			catch(Exception e){
				e.printStackTrace();
				logger = null;
			}
    }
    else{
      System.out.println("No ports found!");
    }

		// Null when no logger is identified on the ports or opening the first one throws.
		return logger;
	}

	private static boolean checkForCommDLL(){
		String dllName = "win32com.dll";
		boolean isDllPresent = false;

		// Entries are split on ";", the Windows path separator. The first pass only looks for the
		// file. Only when no folder holds it does the second pass try to write it into each folder
		// in turn, stopping at the first write that succeeds.
		StringTokenizer st = new StringTokenizer(System.getProperty("java.library.path"), ";");

		// Check for the DLL
		while (st.hasMoreTokens() && !isDllPresent){
			String path = st.nextToken();

			isDllPresent = isDllInFolder(path, dllName);
		}

		// We need to save it...
		if (!isDllPresent){
			st = new StringTokenizer(System.getProperty("java.library.path"), ";");

			while (st.hasMoreTokens() && !isDllPresent){
				String path = st.nextToken();

				isDllPresent = saveDllInFolder(path, dllName);
			}
		}

		return isDllPresent;
	}

	private static boolean isDllInFolder(String path, String dllName){
		boolean isPresent = false;

		try{
			File f = new File(path+"/"+dllName);

			if (f.isFile()){
				isPresent = true;
				System.out.println("Found DLL in "+path+"\\"+dllName);
			}
			else{
				System.out.println("DLL not found in "+path+"\\"+dllName);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return isPresent;
	}

	private static boolean saveDllInFolder(String path, String dllName){
		LibraryHelper helper = new LibraryHelper(path, dllName);
		// Passing null makes the written file keep the resource's own name, dllName.
		boolean saved = helper.saveLibrary(null);

		if (saved){
			System.out.println("Saved DLL in "+path+"\\"+dllName);
		}
		else{
			System.out.println("Failed to save DLL in "+path+"\\"+dllName);
		}

		return saved;
	}
}
