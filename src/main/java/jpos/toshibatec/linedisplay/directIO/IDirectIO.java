/*
 * Contract for model-specific direct I/O: IsSupport answers whether a command number applies, and
 * directIOAction carries it out.
 */
package jpos.toshibatec.linedisplay.directIO;

import jpos.JposException;

public interface IDirectIO {
	public static final int COMMAND_SUPPORT=1;
	public static final int COMMAND_NOT_SUPPORT=0;

	public int IsSupport(int command, int[] pData,
			Object pString);

	public void directIOAction(int command, int[] pData, Object pString)
			throws JposException;
}
