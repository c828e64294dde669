/*
 * Stands in for a real logger by feeding random readings to the Observer on the reader's own
 * thread. It reports three fixed sensor names that match the first three reading slots. The run
 * ends on stop() or when the loop count is reached, and finished() is then called.
 */
package uk.org.telleza.util;

import java.util.Random;

import uk.co.cyderix.loggers.Logger;

public class DummyIntervalLoggerReader extends IntervalLoggerReader implements Runnable {
  public DummyIntervalLoggerReader(Logger logger, Observer observer){
		_logger = logger;
		_observer = observer;
	}

  public DummyIntervalLoggerReader(Logger logger, Observer observer, int i){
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
    _sensorNames = new String[3];

    _sensorNames[0] = "Temperature";
    _sensorNames[1] = "Light";
    _sensorNames[2]= "Sound";

    return _sensorNames;
  }

  public void run(){
		Random r = new Random();
		int count = 0;
    String[] data = new String[5];

		while(isRunning()) {
      // Generate random readings
			data[0] = 30-r.nextInt(20)+"";
			data[1] = 100-r.nextInt(100)+"";
			data[2] = 50-r.nextInt(10)+"";
			data[3] = null;
			data[4] = null;

			if (_observer != null){
				_observer.update(data);
			}

      try{
				// Only a limited run waits between readings
				if (_loop > 0){
					// With a count of 3, readings one and two are each followed by a sleep. The
					// third reading stops the run, and continue skips the sleep.
					if (++count >= _loop){
						this.stop();
						continue;
					}

					Thread.sleep(getReadInterval());
				}
      }
      catch(Exception e){
				e.printStackTrace();
			}
		}

		if( _observer != null){
      _observer.finished();
		}
  }
}
