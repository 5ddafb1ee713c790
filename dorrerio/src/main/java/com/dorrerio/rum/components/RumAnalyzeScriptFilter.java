/*
 * Holds the filter choices for an analysis request: channel, page, user segment, baseline and
 * metric. Channel defaults to "Overall" and metric to "onLoad"; the other three start null. Only
 * the page name is required, as validate shows.
 */
package com.dorrerio.rum.components;

public class RumAnalyzeScriptFilter
{
  public String channel = "Overall";
  public String pageName = null;
  public String userSegment = null;
  public String baseLine = null;
  public String metricName = "onLoad";
  
  /**
   * True only when a page name is set; an empty page name still passes, since only null is
   * checked.
   */
  public boolean validate()
  {
    if(pageName == null)
    {
      return false;
    }
    
    return true;
  }
  
  public String getChannel()
  {
    return channel;
  }
  
  public void setChannel(String channel)
  {
    this.channel = channel;
  }
  
  public String getPageName()
  {
    return pageName;
  }
  
  public void setPageName(String pageName)
  {
    this.pageName = pageName;
  }
  
  public String getUserSegment()
  {
    return userSegment;
  }
  
  public void setUserSegment(String userSegment)
  {
    this.userSegment = userSegment;
  }
  
  public String getBaseLine()
  {
    return baseLine;
  }
  
  public void setBaseLine(String baseLine)
  {
    this.baseLine = baseLine;
  }
  
  public String getMetricName()
  {
    return metricName;
  }
  
  public void setMetricName(String metricName)
  {
    this.metricName = metricName;
  }
}
