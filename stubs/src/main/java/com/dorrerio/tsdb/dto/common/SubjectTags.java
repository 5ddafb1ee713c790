/*
 * Stand-in for the TSDB time-series server's client classes, which are not part of this program:
 * only the members that RCAPeakDurationTSDB and TSDBGraphDataDTO use. Fields, not only setters, so
 * that a Gson copy keeps them.
 */
package com.dorrerio.tsdb.dto.common;

public class SubjectTags
{
  private String key;
  private String value;
  private short mode;

  public String getKey()
  {
    return key;
  }

  public void setKey(String key)
  {
    this.key = key;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public void setMode(short mode)
  {
    this.mode = mode;
  }
}
