/*
 * Stand-in for the TSDB time-series server's client classes, which are not part of this program:
 * only the members that RCAPeakDurationTSDB and TSDBGraphDataDTO use. Fields, not only setters, so
 * that a Gson copy keeps them.
 */
package com.dorrerio.tsdb.dto.data;

import java.util.List;

/**
 * Series that share one time axis (tsDetail).
 */
public class FrequencyData
{
  private TsDetail tsDetail;
  private List<ResponseMetricData> data;

  public TsDetail getTsDetail()
  {
    return tsDetail;
  }

  public void setTsDetail(TsDetail tsDetail)
  {
    this.tsDetail = tsDetail;
  }

  public List<ResponseMetricData> getData()
  {
    return data;
  }

  public void setData(List<ResponseMetricData> data)
  {
    this.data = data;
  }
}
