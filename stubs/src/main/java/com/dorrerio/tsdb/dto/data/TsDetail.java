/*
 * Stand-in for the TSDB time-series server's client classes, which are not part of this program:
 * only the members that RCAPeakDurationTSDB and TSDBGraphDataDTO use. Fields, not only setters, so
 * that a Gson copy keeps them.
 */
package com.dorrerio.tsdb.dto.data;

/**
 * The time axis: st is the end of the first bucket in epoch milliseconds, frequency the bucket
 * length in seconds.
 */
public class TsDetail
{
  private long st;
  private int frequency;

  public long getSt()
  {
    return st;
  }

  public void setSt(long st)
  {
    this.st = st;
  }

  public int getFrequency()
  {
    return frequency;
  }

  public void setFrequency(int frequency)
  {
    this.frequency = frequency;
  }
}
