/*
 * Stand-in for the TSDB time-series server's client classes, which are not part of this program:
 * only the members that RCAPeakDurationTSDB and TSDBGraphDataDTO use. Fields, not only setters, so
 * that a Gson copy keeps them.
 */
package com.dorrerio.tsdb.dto.common;

/**
 * The metric asked for: its group and its id.
 */
public class MeasureCtx
{
  private String mgType;
  private int mgTypeId;
  private String mg;
  private int mgId;
  private String metric;
  private int metricId;
  private short showTogether;

  public void setMgType(String mgType)
  {
    this.mgType = mgType;
  }

  public void setMgTypeId(int mgTypeId)
  {
    this.mgTypeId = mgTypeId;
  }

  public void setMg(String mg)
  {
    this.mg = mg;
  }

  public void setMgId(int mgId)
  {
    this.mgId = mgId;
  }

  public void setMetric(String metric)
  {
    this.metric = metric;
  }

  public int getMetricId()
  {
    return metricId;
  }

  public void setMetricId(int metricId)
  {
    this.metricId = metricId;
  }

  public void setShowTogether(short showTogether)
  {
    this.showTogether = showTogether;
  }
}
