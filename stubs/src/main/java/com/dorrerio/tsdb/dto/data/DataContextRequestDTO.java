/*
 * Stand-in for the TSDB time-series server's client classes, which are not part of this program:
 * only the members that RCAPeakDurationTSDB and TSDBGraphDataDTO use. Fields, not only setters, so
 * that a Gson copy keeps them.
 */
package com.dorrerio.tsdb.dto.data;

import com.dorrerio.tsdb.dto.common.Duration;

/**
 * A request for series data: what (dataCtx), over which span (duration), for which test run.
 */
public class DataContextRequestDTO
{
  private DataContext dataCtx;
  private Cctx cctx;
  private Duration duration;
  private int tr;
  private int opType;
  private int[] dataFilter;
  private String clientId;
  private String appId;

  public DataContext getDataCtx()
  {
    return dataCtx;
  }

  public void setDataCtx(DataContext dataCtx)
  {
    this.dataCtx = dataCtx;
  }

  public void setCctx(Cctx cctx)
  {
    this.cctx = cctx;
  }

  public Duration getDuration()
  {
    return duration;
  }

  public void setDuration(Duration duration)
  {
    this.duration = duration;
  }

  public void setTr(int tr)
  {
    this.tr = tr;
  }

  public void setOpType(int opType)
  {
    this.opType = opType;
  }

  public void setDataFilter(int[] dataFilter)
  {
    this.dataFilter = dataFilter;
  }

  public void setClientId(String clientId)
  {
    this.clientId = clientId;
  }

  public void setAppId(String appId)
  {
    this.appId = appId;
  }
}
