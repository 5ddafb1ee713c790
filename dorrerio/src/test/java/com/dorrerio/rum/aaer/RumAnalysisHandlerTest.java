/*
 * Checks that every page is counted, but only pages whose onLoad is strictly above the baseline
 * are analyzed. It also checks that the domain thresholds come from the first page in the list,
 * even though that page is not analyzed.
 */
package com.dorrerio.rum.aaer;

import static com.dorrerio.rum.aaer.TestPages.page;
import static com.dorrerio.rum.aaer.TestPages.resource;
import static org.junit.Assert.assertEquals;

import com.dorrerio.nv.dto.NVPageBaselineDTO;
import com.dorrerio.rum.components.RumAnalyzeDataDTO;
import com.dorrerio.rum.components.RumDomainDTO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RumAnalysisHandlerTest
{
  @Test
  public void onlyPagesAboveTheBaselineAreAnalyzedAgainstDomainBaselinesOfTheFirstPage() throws Exception
  {
    NVPageBaselineDTO baseline = new NVPageBaselineDTO();
    baseline.setOnLoad(4000L);
    List<RumAnalyzeDataDTO> pages = List.of(
        page(4000, resource("https://cdn.example.com/app.js", 100, 1000, 300, 1100)),
        page(4001, resource("https://cdn.example.com/app.js", 100, 3000, 2500, 3100)),
        page(3000, resource("https://cdn.example.com/app.js", 100, 3000, 2500, 3100)));

    // The analysis is done by the time the constructor returns, so the assertions only read public
    // fields.
    RumAnalysisHandler handler = new RumAnalysisHandler(new ArrayList<>(pages), baseline, "onLoad", null);

    assertEquals(3, handler.pageAnalysis.totalPages);
    assertEquals(1, handler.pageAnalysis.analyzedPages);
    RumDomainDTO cdn = handler.resourceAnalysis.domains.get("cdn.example.com");
    // the first page's entry: duration 1000, wait 300 - 110, download 1100 - 300
    assertEquals(1000, cdn.threshold, 0);
    assertEquals(190, cdn.waitThreshold, 0);
    assertEquals(800, cdn.downloadThreshold, 0);
    // Only the 4001 page's 3000 ms entry counts; the same entry on the 3000 page is never
    // analyzed.
    assertEquals(1, cdn.highDurationCount);
  }
}
