/*
 * Aggregates page metrics across analyzed page views: buckets per location, browser, os and
 * connection type, four buckets by value range, one bucket per timing phase, and a list of raw
 * values for percentiles. The maps, the list and the named buckets are created up front, so
 * callers can add to them without null checks.
 */
package com.dorrerio.rum.components;

import java.util.ArrayList;
import java.util.HashMap;

public class RumPageDTO
{
  public int totalPages = 0;
  public int analyzedPages = 0;
  
  /**
   * Each map holds one bucket per dimension value, looked up by its string key.
   */
  public HashMap<String, PageMetricBucket> location = new HashMap<String, PageMetricBucket>();
  public HashMap<String, PageMetricBucket> browser = new HashMap<String, PageMetricBucket>();
  public HashMap<String, PageMetricBucket> os = new HashMap<String, PageMetricBucket>();
  public HashMap<String, PageMetricBucket> connectionType = new HashMap<String, PageMetricBucket>();
  
  public PageMetricBucket _5Bucket = new PageMetricBucket();
  public PageMetricBucket _5To15Bucket = new PageMetricBucket();
  public PageMetricBucket _15To50Bucket = new PageMetricBucket();
  public PageMetricBucket moreThan50Bucket = new PageMetricBucket();
 

  /**
   * Unlike the named buckets, this array is not created here and is null until assigned.
   */
  public PageMetricBucket[] OtherMetricData;
  
  
  public PageMetricBucket redirect = new PageMetricBucket();
  public PageMetricBucket appCache = new PageMetricBucket();
  public PageMetricBucket dns = new PageMetricBucket();
  public PageMetricBucket tcp = new PageMetricBucket();
  public PageMetricBucket request = new PageMetricBucket();
  public PageMetricBucket response = new PageMetricBucket();
  public PageMetricBucket frontEndProcessing = new PageMetricBucket();
  public PageMetricBucket onLoad = new PageMetricBucket();
  public PageMetricBucket domContentLoaded = new PageMetricBucket();
  public PageMetricBucket domInteractive = new PageMetricBucket();
  public PageMetricBucket domTime = new PageMetricBucket();
  public PageMetricBucket perceivedRenderTime = new PageMetricBucket();
  /**
   * Raw values in a growable list that starts empty.
   */
  public ArrayList<Long> percentileMetricValueList =new ArrayList<Long>();
}
