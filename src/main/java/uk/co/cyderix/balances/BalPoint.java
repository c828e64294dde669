/*
 * Holds a single reading: a data value with its time stamp and sequence number, set in the
 * constructor and returned by getters.
 */
package uk.co.cyderix.balances;

public class BalPoint 
{
	protected double	timeStamp;
	protected long		seqNo;
	protected double	data;
	
	public BalPoint(double data, double timeStamp, long seqNo) 
	{
		this.data = data;
		this.timeStamp = timeStamp;
		this.seqNo = seqNo;
	}

	public double getData()
	{
		return data;
	}
	
	public double getTimeStamp() 
	{
		return timeStamp;
	}

	public long getSeqNo() 
	{
		return seqNo;
	}
}
