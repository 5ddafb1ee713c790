/*
 * Exercises three steps of the resource analyzer. It records one page's entries with their
 * high-duration flags and domain counts, picks an issue type for a single entry from its wait and
 * download times, and runs the final pass that drops rarely seen resources and labels the rest.
 */
package com.dorrerio.rum.aaer;

import static com.dorrerio.rum.aaer.TestPages.baseline;
import static com.dorrerio.rum.aaer.TestPages.page;
import static com.dorrerio.rum.aaer.TestPages.resource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nv.dto.NVDomainBaselineDTO;
import com.dorrerio.nv.dto.NVResourceDTO;
import com.dorrerio.rum.components.RumResourceAnalysisData;
import com.dorrerio.rum.components.RumResourceDTO;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RumPageResourceAnalyzerTest
{
  private static Map<String, NVDomainBaselineDTO> baselines()
  {
    Map<String, NVDomainBaselineDTO> baselines = new HashMap<>();
    // Both hosts share duration 300 and wait 50; c.example.com has no baseline, so its entry goes
    // unanalyzed.
    baselines.put("a.example.com", baseline("a.example.com", 300, 50));
    baselines.put("b.example.com", baseline("b.example.com", 300, 50));
    return baselines;
  }

  @Test
  public void highDurationIsAbove500msAndAbove20PercentOfTheBaseline() throws Exception
  {
    RumPageResourceAnalyzer analyzer = new RumPageResourceAnalyzer();
    analyzer.analyzeResource(page(3000,
        resource("https://a.example.com/js/x.js?v=1", 0, 600, 400, 600),
        resource("https://a.example.com/y.js", 0, 450, 100, 450),
        resource("https://b.example.com/late.js", 3000, 600, 3100, 3600),
        resource("not a url", 0, 900, 100, 900),
        resource("https://c.example.com/unknown.js", 0, 900, 100, 900)), baselines(), 3000, 3500, 2000);

    RumResourceAnalysisData data = analyzer.resourceAnalysis;
    assertEquals(1, data.resources.get("a.example.com/x.js").highDurationCount);
    // y.js lasts 450 ms, under the 500 ms floor, yet it is still recorded, with a count of 0.
    assertEquals(0, data.resources.get("a.example.com/y.js").highDurationCount);
    // past the metric's end, no URL, no baseline: not analyzed
    assertEquals(2, data.resources.size());
    assertEquals(1, data.highdurationResourceCount);
    assertEquals(1, data.domains.get("a.example.com").impactedPageViews);

    // 600 ms is not above 20% of a 4000 ms baseline
    RumPageResourceAnalyzer analyzer4000 = new RumPageResourceAnalyzer();
    analyzer4000.analyzeResource(page(5000, resource("https://a.example.com/x.js", 0, 600, 400, 600)), baselines(), 5000, 5000, 4000);
    assertEquals(0, analyzer4000.resourceAnalysis.highdurationResourceCount);
  }

  @Test
  public void issueTypeIsServerNetworkFrontEndOrUnknown()
  {
    RumPageResourceAnalyzer analyzer = new RumPageResourceAnalyzer();
    NVDomainBaselineDTO noWait = baseline("a.example.com", 300, -1);
    NVResourceDTO noRequestStart = resource("https://a.example.com/x.js", 0, 1000, 500, 1000);
    // With no request mark there is no wait to measure; with the mark at 10, the 490 ms wait would
    // give server.
    noRequestStart.requestStart = 0;
    assertEquals(RumPageResourceAnalyzer.ISSUE_TYPE_UNKNOWN, analyzer.getIssueType(noRequestStart, noWait));
    // first byte 400 ms after the request: more than 30% of the duration, or more than 130% of the baseline's wait
    assertEquals(RumPageResourceAnalyzer.ISSUE_TYPE_SERVER, analyzer.getIssueType(resource("https://a.example.com/x.js", 0, 1000, 410, 1000), noWait));
    // 400 ms is below 600, which is 30% of 2000, but above 390, which is 130% of the baseline wait
    // of 300.
    assertEquals(RumPageResourceAnalyzer.ISSUE_TYPE_SERVER, analyzer.getIssueType(resource("https://a.example.com/x.js", 0, 2000, 410, 500), baseline("a", 300, 300)));
    // A wait of 390 ms passes neither test here, and the download from 400 to 1100 takes 700 ms,
    // which makes it network.
    assertEquals(RumPageResourceAnalyzer.ISSUE_TYPE_NETWORK, analyzer.getIssueType(resource("https://a.example.com/x.js", 0, 2000, 400, 1100), noWait));
    // The wait is the same, but with only a 100 ms download the answer is front end.
    assertEquals(RumPageResourceAnalyzer.ISSUE_TYPE_FRONTEND, analyzer.getIssueType(resource("https://a.example.com/x.js", 0, 2000, 400, 500), noWait));
  }

  @Test
  public void resourcesSeenInFewPageViewsAreDroppedAndTheOthersGetTheirIssueType()
  {
    RumResourceAnalysisData data = new RumResourceAnalysisData();
    RumResourceDTO rare = new RumResourceDTO();
    rare.totalCount = 1;
    RumResourceDTO slow = new RumResourceDTO();
    slow.totalCount = 4;
    slow.highDurationCount = 3;
    slow.issueCount = new long[] {1, 2, 0, 0};
    RumResourceDTO fine = new RumResourceDTO();
    fine.totalCount = 4;
    fine.highDurationCount = 2;
    fine.issueCount = new long[] {2, 0, 0, 0};
    data.resources.put("rare", rare);
    data.resources.put("slow", slow);
    data.resources.put("fine", fine);

    // Out of 10 pages, a resource seen once is removed. slow gets network because 2 of its 3 slow
    // views are network issues. fine is slow in only 2 of 4 views, so it stays unknown despite its
    // server count.
    new RumPageResourceAnalyzer().analyzeResources(data, 10);

    assertFalse(data.resources.containsKey("rare"));
    assertEquals(RumPageResourceAnalyzer.ISSUE_TYPE_NETWORK, data.resources.get("slow").issueType);
    assertTrue(data.resources.containsKey("fine"));
    assertEquals(RumPageResourceAnalyzer.ISSUE_TYPE_UNKNOWN, data.resources.get("fine").issueType);
  }
}
