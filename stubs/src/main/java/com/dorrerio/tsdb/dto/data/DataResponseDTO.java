/*
 * Stand-in for the TSDB time-series server's client classes, which are not part of this program:
 * only the members that RCAPeakDurationTSDB and TSDBGraphDataDTO use. Fields, not only setters, so
 * that a Gson copy keeps them.
 */
package com.dorrerio.tsdb.dto.data;

public class DataResponseDTO
{
  private GroupData grpData;

  public GroupData getGrpData()
  {
    return grpData;
  }

  public void setGrpData(GroupData grpData)
  {
    this.grpData = grpData;
  }
}
