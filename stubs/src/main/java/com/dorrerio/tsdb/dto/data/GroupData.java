/*
 * Stand-in for the TSDB time-series server's client classes, which are not part of this program:
 * only the members that RCAPeakDurationTSDB and TSDBGraphDataDTO use. Fields, not only setters, so
 * that a Gson copy keeps them.
 */
package com.dorrerio.tsdb.dto.data;

import java.util.List;

/**
 * The answer's series, grouped by frequency.
 */
public class GroupData
{
  private List<FrequencyData> mFrequency;

  public List<FrequencyData> getMFrequency()
  {
    return mFrequency;
  }

  public void setMFrequency(List<FrequencyData> mFrequency)
  {
    this.mFrequency = mFrequency;
  }
}
