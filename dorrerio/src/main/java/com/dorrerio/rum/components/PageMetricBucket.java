/*
 * Holds a running total and sample count for one metric.
 */
package com.dorrerio.rum.components;

public class PageMetricBucket
{
   public long count = 0;
   public long value = 0;
   public long avgValue = 0;
   public long minValue = 0;
   public long maxValue = 0;


  /**
   * Integer mean, truncated; returns 0 when either field is not positive, which also avoids
   * dividing by zero.
   */
  public long getAverageValue() 
  {
    if(count > 0 && value > 0)
    {
      return (value/count);
    }
    else
    {
      return 0;
    }
  }
  
  /**
   * Same mean further divided by 1000: value 9000 and count 3 give 3000 / 1000 = 3.
   */
  public long getAverageValue(Boolean percentile) 
 {
   if(count > 0 && value > 0)
   {
     return (value/count)/1000;
   }
   else
   {
     return 0;
   }
 }

}
