/*
 * Accumulates one resource's figures: counts, value statistics, issue counters, thresholds and
 * timing buckets, in the same shape as the per-domain record but tied to a resource and domain
 * name.
 */
package com.dorrerio.rum.components;

public class RumResourceDTO
{
  public  long highDurationCount = 0;
  public long totalCount = 0;
  public  String resourceName = "";
  public  String domainName = "";
  public  boolean isNew = true;
  public  double value = 0;
  public  double avgValue = 0;
  public  double minValue = 0;
  public  double maxValue = 0;
  /**
   * Thresholds start at -1 until assigned.
   */
  public  double thresholdValue = -1.0;
  /**
   * Four counters indexed by issue type; issueType starts at 3, the last valid index.
   */
  public  long[] issueCount = {0,0,0,0};
  public  int issueType = 3;

  public PageMetricBucket responseTime = new PageMetricBucket();
  public PageMetricBucket waitTime = new PageMetricBucket();
  public PageMetricBucket downloadTime = new PageMetricBucket();

  public double waitThreshold = -1;
  public double downloadThreshold  = -1;
  public boolean reported = false;
}
