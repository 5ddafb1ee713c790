/*
 * Writes each log line as a single append to the log file, opening and closing the file every
 * time. A line holds the time, level, class, method, the two details and the message, separated by
 * '|'. The directory is created when it is missing, and a failed write goes to stderr instead.
 */
package com.dorrerio.nv.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends lines to $NS_WDIR/logs/aar.log. debugLog writes only when the setting log.level is above
 * 0; the other calls always write.
 */
public class Log
{
  public static int getDebugLevel()
  {
    try
    {
      // An unset setting hands parseInt a null, which throws NumberFormatException, so it counts
      // as 0 like any other non-number.
      return Integer.parseInt(Config.getValue("log.level"));
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  public static void debugLog(String className, String methodName, String detail1, String detail2, String message)
  {
    if (getDebugLevel() > 0)
      write("DEBUG", className, methodName, detail1, detail2, message);
  }

  public static void debugLogAlways(String className, String methodName, String detail1, String detail2, String message)
  {
    write("DEBUG", className, methodName, detail1, detail2, message);
  }

  public static void errorLog(String className, String methodName, String detail1, String detail2, String message)
  {
    write("ERROR", className, methodName, detail1, detail2, message);
  }

  public static void stackTraceLog(String className, String methodName, String detail1, String detail2, String message, Throwable e)
  {
    StringWriter trace = new StringWriter();
    e.printStackTrace(new PrintWriter(trace));
    // The trace follows the message with no separator and spans several lines, so one entry takes
    // up more than one line of the file.
    write("ERROR", className, methodName, detail1, detail2, message + trace);
  }

  /**
   * synchronized keeps appends from this JVM's threads apart; other processes writing the same
   * file are not covered by it.
   */
  private static synchronized void write(String level, String className, String methodName, String detail1, String detail2, String message)
  {
    String line = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS").format(new Date()) + "|" + level + "|" + className + "|" + methodName + "|"
        + detail1 + "|" + detail2 + "|" + message + System.lineSeparator();
    Path file = Paths.get(Config.getWorkPath() + "/logs/aar.log");
    try
    {
      Files.createDirectories(file.getParent());
      Files.write(file, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
    catch (IOException e)
    {
      System.err.print(line);
    }
  }
}
