package uk.co.cyderix;

import java.io.IOException;

import uk.co.cyderix.balances.BalStream;

/**
 * Provides a common interface for different types of logging devices
 *
 */
public interface LogDevice {
    /**
     * Will cause the LogDevice to start a continuous log
     * @param	interval	time between readings in seconds
     * @return				open BalStream
     */
    public BalStream startContinuous(double interval) throws IOException;
    
    /**
     * Will tell the device to stop recording values
     */
    public void stop();
}
