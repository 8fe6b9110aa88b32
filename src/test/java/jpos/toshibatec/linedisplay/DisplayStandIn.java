package jpos.toshibatec.linedisplay;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplay;

/**
 * Test helper: a copy of jpos.xml under target/ whose portNames are display stand-ins
 * (stubs/display.sh) on ptys beside it, and the start, read and stop of one stand-in.
 * The copy adds a few entries built from a model's entry with other props.
 */
public class DisplayStandIn
{
  static final File DIR = new File("target/stand-in").getAbsoluteFile();

  /** logical name of an added entry, the entry it copies, then prop names and values */
  private static final String[][] VARIANTS = {
    {"OtherProduct", "LIUST-A10", "name=\"TECLineDisplay\"", "name=\"OtherLineDisplay\""},
    {"LIUST-C10BI-112", "LIUST-C10BI", "countryCode", "112"},
    {"LIUST-A10-SC1", "LIUST-A10", "StringConvertion", "1", "countryCode", "17"},
    {"LIUST-A10-SC2", "LIUST-A10", "StringConvertion", "2", "countryCode", "14"},
    {"LIUST-53-12345", "LIUST-53", "baudRate", "12345"},
    {"LIUST-A10-12345", "LIUST-A10", "baudRate", "12345"},
    {"LIUST-C10BI-12345", "LIUST-C10BI", "baudRate", "12345"},
    {"WD-111-12345", "WD-111", "baudRate", "12345"},
    {"LIUST-A10-50", "LIUST-A10", "countryCode", "50"},
  };

  static
  {
    try
    {
      DIR.mkdirs();
      String xml = new String(Files.readAllBytes(new File("jpos.xml").toPath()), StandardCharsets.UTF_8);
      Matcher entry = Pattern.compile("  <JposEntry logicalName=\"([^\"]+)\">.*?</JposEntry>\n", Pattern.DOTALL).matcher(xml);
      StringBuilder entries = new StringBuilder();
      StringBuilder ports = new StringBuilder();
      while (entry.find())
      {
        String pty = new File(DIR, entry.group(1)).getPath();
        ports.append(ports.length() == 0 ? "" : File.pathSeparator).append(pty);
        entries.append(prop(entry.group(), "portName", pty));
      }
      for (String[] variant : VARIANTS)
      {
        Matcher base = Pattern.compile("  <JposEntry logicalName=\"" + variant[1] + "\">.*?</JposEntry>\n", Pattern.DOTALL).matcher(entries);
        base.find();
        String copy = base.group().replace(variant[1] + "\">", variant[0] + "\">");
        for (int i = 2; i < variant.length; i += 2)
        {
          copy = variant[i].startsWith("name=") ? copy.replace(variant[i], variant[i + 1]) : prop(copy, variant[i], variant[i + 1]);
        }
        entries.append(copy);
      }
      File copy = new File(DIR, "jpos.xml");
      Files.write(copy.toPath(), xml.replaceFirst("(?s)  <JposEntry .*</JposEntry>\n", Matcher.quoteReplacement(entries.toString())).getBytes(StandardCharsets.UTF_8));
      System.setProperty("jpos.config.regPopulatorClass", "jpos.config.simple.xml.SimpleXmlRegPopulator");
      System.setProperty("jpos.config.populatorFile", copy.getPath());
      System.setProperty("gnu.io.rxtx.SerialPorts", ports.toString());
    }
    catch (Exception e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  private static String prop(String entry, String name, String value)
  {
    return entry.replaceFirst("(name=\"" + name + "\" type=\"String\" value=\")[^\"]*\"", "$1" + Matcher.quoteReplacement(value) + "\"");
  }

  private final String pty;
  private final File out;

  /** Starts the stand-in on the pty of the jpos.xml entry of that logical name. */
  public DisplayStandIn(String logicalName) throws Exception
  {
    pty = new File(DIR, logicalName).getPath();
    out = new File(DIR, logicalName + ".bin");
    run("start", pty, out.getPath());
  }

  /** The bytes the display has received so far, once no more arrive, one char a byte. */
  public String received() throws Exception
  {
    long size = -1;
    while (size != out.length())
    {
      size = out.length();
      Thread.sleep(300);
    }
    return new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
  }

  public void stop() throws Exception
  {
    run("stop", pty);
  }

  /** What a test does with an enabled control. */
  public interface Job
  {
    void run(LineDisplay control) throws Exception;
  }

  /**
   * Runs the job on the control of that logical name between enable and close, with the stand-in
   * of the model's entry; returns the bytes the display received.
   */
  public static String received(String model, String logicalName, Job job) throws Exception
  {
    DisplayStandIn display = new DisplayStandIn(model);
    try
    {
      LineDisplay control = enable(logicalName);
      job.run(control);
      close(control);
      return display.received();
    }
    finally
    {
      display.stop();
    }
  }

  /** Checks that the call is refused with JPOS_E_ILLEGAL. */
  public static void refused(LineDisplay control, Job call) throws Exception
  {
    try
    {
      call.run(control);
      throw new AssertionError("accepted");
    }
    catch (JposException e)
    {
      if (e.getErrorCode() != JposConst.JPOS_E_ILLEGAL)
      {
        throw new AssertionError("error code " + e.getErrorCode(), e);
      }
    }
  }

  /** Opens, claims and enables the control of that logical name, as an application does. */
  public static LineDisplay enable(String logicalName) throws JposException
  {
    LineDisplay control = new LineDisplay();
    control.open(logicalName);
    control.claim(1000);
    control.setDeviceEnabled(true);
    return control;
  }

  /** Disables, releases and closes it. */
  public static void close(LineDisplay control) throws JposException
  {
    control.setDeviceEnabled(false);
    control.release();
    control.close();
  }

  private static void run(String... args) throws Exception
  {
    String[] command = new String[args.length + 1];
    command[0] = "stubs/display.sh";
    System.arraycopy(args, 0, command, 1, args.length);
    if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0)
    {
      throw new IllegalStateException("stubs/display.sh " + args[0] + " failed");
    }
  }
}
