/*
 * Declares how a model-specific setting object is used: bind a JposEntry with setEntry, load named
 * properties from it with the retrieve methods, then read or change them by name as strings.
 */
package jpos.toshibatec.linedisplay.setting;

import jpos.JposException;
import jpos.config.JposEntry;

public interface ISetting
{
    public void setEntry(JposEntry entry);

    public void checkSettingAll() throws JposException;

    public void checkSetting(String name) throws JposException;

    public void retrieveSettingAll() throws JposException;

    public void retrieveSetting(String name) throws JposException;

    public String getSetting(String name);

    public void setSetting(String name, String value) throws JposException;
    public void settingAction(int flag, Object value) throws JposException;
}
