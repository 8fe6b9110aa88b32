package jpos.toshibatec.linedisplay.directIO;

import jpos.JposException;

/**
 * This is the default behaviour: every command reports 0 (COMMAND_NOT_SUPPORT), and the action
 * does nothing.
 */
public class LineDisplayDirectIO implements IDirectIO {
	public int IsSupport(int command, int[] pData, Object pString) {
		return 0;
	}

	public void directIOAction(int command, int[] pData, Object pString)
			throws JposException {
	}
}
