/*
 * Converts between text and epoch milliseconds with a new SimpleDateFormat on each call, so calls
 * from different threads share no formatter.
 */
package com.dorrerio.nv.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Turns date and time text into epoch milliseconds and back.
 */
public class ExecutionDateTime
{
  /**
   * Throws IllegalArgumentException when the text does not match the pattern.
   */
  public static long convertFormattedDateToMilliscond(String dateTime, String pattern, TimeZone timeZone)
  {
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    format.setTimeZone(timeZone);
    // Non-lenient, so a month 13 or a minute 61 is rejected instead of being rolled into the next
    // unit; parse still ignores any text after a complete match.
    format.setLenient(false);
    try
    {
      return format.parse(dateTime).getTime();
    }
    catch (ParseException e)
    {
      throw new IllegalArgumentException("'" + dateTime + "' is not in the format " + pattern, e);
    }
  }

  public static String convertDateTimeStampToFormattedString(long milliseconds, String pattern, TimeZone timeZone)
  {
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    format.setTimeZone(timeZone);
    return format.format(new Date(milliseconds));
  }

  /**
   * The system's time zone, in which the command line's times are given.
   */
  public static TimeZone getSystemTimeZoneGMTOffset()
  {
    return TimeZone.getDefault();
  }
}
