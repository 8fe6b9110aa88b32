/*
 * Declares statistics support for a device manager: two capability flags, then retrieving,
 * resetting and updating named statistics, each of which may throw JposException.
 */
package jpos.toshibatec.linedisplay.device;

import jpos.JposException;

public interface IDeviceStatisticsManager {
	public boolean getCapStatisticsReporting();
	public boolean getCapUpdateStatistics();
	public String retrieveStatistics(String[] aStatistics) throws JposException;
	public void resetStatistics(String aStatistics) throws JposException;
	public void updateStatistics(String aStatistics) throws JposException;
}
