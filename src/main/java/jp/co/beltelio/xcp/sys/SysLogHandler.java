/*
 * A java.util.logging Handler that sends each loggable record to syslog through a Logmgr built
 * with the name "XCP", translating its level and flattening source and message into one string.
 */
package jp.co.beltelio.xcp.sys;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class SysLogHandler extends Handler{

  static {
    System.out.println("SysLogHandler is loaded");
  }
  static private SysLogHandler instance = new SysLogHandler();

  static private Logmgr syslogmgr = new Logmgr("XCP", 18);
  static private Out[] outs = new Out[]{Out.SYSLOG};
  static private Prefix[] prefix = new Prefix[] {};

  public void close() {}
  public void flush() {}

  public void publish(LogRecord record) {
    // isLoggable applies this handler's level and filter, so records below the configured level
    // are dropped here.
    if (isLoggable(record)) {
      syslogmgr.put(toSysLogLevel(record.getLevel()), outs, prefix,
                    "XCP", toMessage(record));
    }
  }

  private static String toMessage(LogRecord record) {
    // Parts are joined with no separator, so class a.B, method run and message x give a.Brunx; the
    // message is the raw, unformatted text.
    StringBuilder s = new StringBuilder();
    s.append(record.getSourceClassName());
    s.append(record.getSourceMethodName());
    s.append(record.getMessage());
    return s.toString();
  }

  private static Level toSysLogLevel(java.util.logging.Level level) {
    if (level.equals(java.util.logging.Level.FINE) ||
        level.equals(java.util.logging.Level.FINER) ||
        level.equals(java.util.logging.Level.FINEST)) {
      return Level.DEBUG1;
    } else if (level.equals(java.util.logging.Level.INFO)) {
      return Level.INFO;
    } else if (level.equals(java.util.logging.Level.WARNING)) {
      return Level.WARNING;
    } else if (level.equals(java.util.logging.Level.SEVERE)) {
      return Level.ERROR;
    } else {
      // CONFIG and any other level not matched above end up as DEBUG2.
      return Level.DEBUG2;
    }
  }
}
