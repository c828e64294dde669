/*
 * Checked exception that Balance.sendMessage throws when a reply takes too long.
 */
package uk.co.cyderix.balances;

public class TimedOutException extends Exception
{
	public TimedOutException(){}
	public TimedOutException(String s){super(s);}
	
}
