/*
 * Stand-in for the TSDB time-series server's client classes, which are not part of this program:
 * only the members that RCAPeakDurationTSDB and TSDBGraphDataDTO use. Fields, not only setters, so
 * that a Gson copy keeps them.
 */
package com.dorrerio.tsdb.dto.data;

/**
 * One series, one entry per bucket: the count of samples, their average and the running total of
 * the counts.
 */
public class ResponseMetricData
{
  private double[] count;
  private double[] avg;
  private double[] sumCount;

  public double[] getCount()
  {
    return count;
  }

  public void setCount(double[] count)
  {
    this.count = count;
  }

  public double[] getAvg()
  {
    return avg;
  }

  public void setAvg(double[] avg)
  {
    this.avg = avg;
  }

  public double[] getSumCount()
  {
    return sumCount;
  }

  public void setSumCount(double[] sumCount)
  {
    this.sumCount = sumCount;
  }
}
