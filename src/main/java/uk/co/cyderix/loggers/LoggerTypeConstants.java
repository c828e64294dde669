/*
 * Declares one-byte codes, one per logger type, as constants for any class that implements or
 * refers to this interface.
 */
package uk.co.cyderix.loggers;

public interface LoggerTypeConstants {

	public final static byte CL50 = (byte)65;
	public final static byte UI = (byte)66;
	public final static byte CL200 = (byte)67;
	public final static byte C_CUBE = (byte)68;
	public final static byte DL_PLUS = (byte)69;
	public final static byte CL400 = (byte)70;
	public final static byte LB_XD = (byte)71;
	/**
	 * From here the codes are digit characters rather than consecutive numbers, and '6' sits
	 * between '5' and '7'.
	 */
	public final static byte VB_BASIC = (byte)'1';
	public final static byte VB_REMOTE = (byte)'3';
	public final static byte VB_CONTROL = (byte)'5';
	public final static byte VB_FULL = (byte)'7';
	public final static byte VB_TIMING = (byte)'6';
	public final static byte LB_ML = (byte)'8';

}
