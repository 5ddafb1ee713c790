/*
 * Accumulates per-domain figures for resource analysis: counts, value statistics, a within/outside
 * threshold split, an optional baseline, page-view impact, and response, wait and download
 * buckets.
 */
package com.dorrerio.rum.components;

import com.dorrerio.nv.dto.NVDomainBaselineDTO;

public class RumDomainDTO
{
  public  long totalCount = 0;
  public  double value = 0;
  public  double avgValue = 0;
  public  double minValue = 0;
  public  double maxValue = 0;
  public  boolean isNew = true;

  public  int issueType = 3;
  /**
   * Four counters indexed by issue type; issueType starts at 3, the last valid index.
   */
  public  long[] issueCount = {0,0,0,0};
  public long highDurationCount = 0;
  
  public  long outsideThreshold = 0;
  public  long withinThreshold = 0;
  /**
   * The thresholds start at -1, and baseline at null, until assigned.
   */
  public  double threshold = -1;
  
  public  NVDomainBaselineDTO baseline = null;
  
  public long pageViews = 0;
  public long impactedPageViews = 0;

  public PageMetricBucket responseTime = new PageMetricBucket();
  public PageMetricBucket waitTime = new PageMetricBucket();
  public PageMetricBucket downloadTime = new PageMetricBucket();

  public double waitThreshold = -1;
  public double downloadThreshold  = -1;
}
