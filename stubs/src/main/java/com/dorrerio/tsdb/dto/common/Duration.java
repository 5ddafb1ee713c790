/*
 * Stand-in for the TSDB time-series server's client classes, which are not part of this program:
 * only the members that RCAPeakDurationTSDB and TSDBGraphDataDTO use. Fields, not only setters, so
 * that a Gson copy keeps them.
 */
package com.dorrerio.tsdb.dto.common;

/**
 * The requested span in epoch milliseconds and the view-by frequency in seconds.
 */
public class Duration
{
  private long st;
  private long et;
  private String preset;
  private int viewBy;

  public long getSt()
  {
    return st;
  }

  public void setSt(long st)
  {
    this.st = st;
  }

  public long getEt()
  {
    return et;
  }

  public void setEt(long et)
  {
    this.et = et;
  }

  public void setPreset(String preset)
  {
    this.preset = preset;
  }

  public int getViewBy()
  {
    return viewBy;
  }

  public void setViewBy(int viewBy)
  {
    this.viewBy = viewBy;
  }
}
