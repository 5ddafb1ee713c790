/*
 * Runs the domain pass over 10 page views in all. A domain seen in only 1 of them is removed. Each
 * remaining domain gets an issue type only when it holds more than 20% of the 20 slow resources
 * and one issue index covers more than half of its own slow ones.
 */
package com.dorrerio.rum.aaer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dorrerio.rum.components.RumDomainDTO;
import com.dorrerio.rum.components.RumResourceAnalysisData;

import org.junit.Test;

public class RumPageDomainAnalyzerTest
{
  /**
   * issueCount is read by index; here index 0 yields server and index 2 yields front end.
   */
  private static RumDomainDTO domain(long pageViews, long highDurationCount, long... issueCount)
  {
    RumDomainDTO domain = new RumDomainDTO();
    domain.pageViews = pageViews;
    domain.highDurationCount = highDurationCount;
    domain.issueCount = issueCount;
    return domain;
  }

  @Test
  public void domainsInFewPageViewsAreDroppedAndTheSlowOnesGetTheirIssueType()
  {
    RumResourceAnalysisData data = new RumResourceAnalysisData();
    data.highdurationResourceCount = 20;
    data.domains.put("rare", domain(1, 10, 10, 0, 0, 0));
    // Server wins with 6 of this domain's 10 slow resources, and those 10 are half of all 20 slow
    // ones.
    data.domains.put("server", domain(5, 10, 6, 2, 2, 0));
    data.domains.put("frontend", domain(5, 5, 0, 0, 3, 2));
    // 4 of 20 slow resources is not above 20%
    data.domains.put("few", domain(5, 4, 4, 0, 0, 0));
    // no issue in more than half of its slow resources
    data.domains.put("mixed", domain(5, 10, 5, 5, 0, 0));

    new RumPageDomainAnalyzer().analyzeDomains(data, 10);

    assertFalse(data.domains.containsKey("rare"));
    assertEquals(RumPageResourceAnalyzer.ISSUE_TYPE_SERVER, data.domains.get("server").issueType);
    assertEquals(RumPageResourceAnalyzer.ISSUE_TYPE_FRONTEND, data.domains.get("frontend").issueType);
    assertEquals(RumPageResourceAnalyzer.ISSUE_TYPE_UNKNOWN, data.domains.get("few").issueType);
    assertEquals(RumPageResourceAnalyzer.ISSUE_TYPE_UNKNOWN, data.domains.get("mixed").issueType);
  }
}
