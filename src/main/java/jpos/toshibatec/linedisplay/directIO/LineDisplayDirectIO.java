package jpos.toshibatec.linedisplay.directIO;

import jpos.JposException;

/**
 * This is the default behaviour: every command reports COMMAND_NOT_SUPPORT, and the action does
 * nothing.
 */
public class LineDisplayDirectIO implements IDirectIO {
	public int IsSupport(int command, int[] pData, Object pString) {
		return COMMAND_NOT_SUPPORT;
	}

	public void directIOAction(int command, int[] pData, Object pString)
			throws JposException {
	}
}
