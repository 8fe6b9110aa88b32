/*
 * Example application: opens the jpos.LineDisplay control by the logical name it is given, claims
 * and enables it, shows the given lines of text, then disables, releases and closes it.
 * Usage: ShowText <logical name> <line>...
 */
import jpos.JposException;
import jpos.LineDisplay;
import jpos.LineDisplayConst;

public class ShowText
{
  public static void main(String[] args)
  {
    LineDisplay display = new LineDisplay();
    try
    {
      display.open(args[0]);
      display.claim(1000);
      display.setDeviceEnabled(true);
      for (int row = 1; row < args.length; row++)
      {
        display.displayTextAt(row - 1, 0, args[row], LineDisplayConst.DISP_DT_NORMAL);
      }
      display.setDeviceEnabled(false);
      display.release();
      display.close();
    }
    catch (JposException e)
    {
      System.out.println("JposException: errorCode=" + e.getErrorCode() + " " + e.getMessage());
      System.exit(1);
    }
  }
}
