/*
 * Holds two metric ids and a dependency table; getMetric returns onLoad for any name.
 */
package com.dorrerio.rum.aaer;

public class RumAnalyzeMetrics
{
  public static final int onLoad = 1;
  public static final int domContentLoaded = 2;

  int[][] metricDependency;

  int getMetric(String name)
  {

    return onLoad;
  }

  int[] getDependentMetrics(int metric)
  {
    return metricDependency[metric];
  }

}
