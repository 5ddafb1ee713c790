/*
 * Feeds eight values into the deviation buckets and checks where each lands. This fixes the bucket
 * edges at 5, 15 and 50 percent, with each lower edge inclusive: 1050 is exactly 5% above 1000.
 */
package com.dorrerio.rum.aaer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RumPageAnalysisTest
{
  @Test
  public void deviationFromTheBaselineFallsIntoFourBuckets()
  {
    RumPageAnalysis analysis = new RumPageAnalysis("onLoad");
    // percent above the baseline 1000: 4.9 and 0 (below it), 5 and 14.9, 15 and 49.9, 50
    for (long value : new long[] {1049, 900, 1050, 1149, 1150, 1499, 1500})
      analysis.updateExceedPMVBuckets(value, 1000);
    // without a baseline the deviation counts as 0
    analysis.updateExceedPMVBuckets(5000, -1);

    // Three: 1049, 900 and the 5000 that was measured against no baseline.
    assertEquals(3, analysis.pageAnalysis._5Bucket.count);
    assertEquals(2, analysis.pageAnalysis._5To15Bucket.count);
    assertEquals(2, analysis.pageAnalysis._15To50Bucket.count);
    assertEquals(1, analysis.pageAnalysis.moreThan50Bucket.count);
    assertEquals(1500, analysis.pageAnalysis.moreThan50Bucket.value);
  }
}
