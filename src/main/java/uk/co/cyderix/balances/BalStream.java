/*
 * Queues BalPoints in a Vector taken oldest first: next() removes and returns the head, throwing
 * NoPointsException when empty, and available() tells whether any remain.
 */
package uk.co.cyderix.balances;

import java.util.Calendar;
import java.util.Vector;

import uk.co.cyderix.loggers.exceptions.NoPointsException;

public class BalStream
{
	protected Calendar		startTime;
	protected Vector		points;
	protected int			seqNo;
	protected boolean		finalized;
	
	protected double		interval;
	
	public BalStream(Calendar startTime, int capacity) 
	{
		this.startTime = startTime;
		// capacity only sets the Vector's initial size; it grows as needed.
		points = new Vector(capacity);
	}

    public boolean finalized() 
    {
        return finalized;
    }

    public boolean available() 
    {
        return !points.isEmpty();
    }

    public BalPoint next() throws NoPointsException 
    {
		if (points.isEmpty())
			throw new NoPointsException();
		
		synchronized (points)
		{
			BalPoint p = (BalPoint) points.firstElement();
			points.removeElementAt(0);
			return p;
		}
    }

}
