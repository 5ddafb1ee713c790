/*
 * Checks RumAnalyzeDataService.getAnalyzeData, which returns the page views of a period that match
 * a filter, each carrying its resources. The test data is one view whose resource timings are
 * spread over three rows. views builds a new service for every call, with a filter naming home and
 * a 1200-second period.
 */
package com.dorrerio.rum.aaer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorrerio.nv.dto.NVResourceDTO;
import com.dorrerio.rum.components.RumAnalyzeDataDTO;
import com.dorrerio.rum.components.RumAnalyzeScriptFilter;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The page views that the report reads, as RumMetricCommonAnalyzingScript asks for them.
 */
public class RumAnalyzeDataServiceTest
{
  /**
   * Seconds, set in data and used as the start of every period queried.
   */
  private static long start;

  /**
   * One view of home on 12/04/2026 whose resource timings came in three rows.
   */
  @BeforeClass
  public static void data() throws Exception
  {
    TestWork.prepare();
    TestWork.shopMetadata();
    start = TestWork.seconds("12/04/2026 10:00:00");
    TestWork.session(301, start, 1, 1, "Windows", 1, 1);
    TestWork.pageView(301, 1, 1, start + 10, 5000, "1");
    // The two extra rows come one and two seconds after the view, in milliseconds, and list
    // resources 2 and 3. The view's first row lists resource 1.
    TestWork.insert("rumuseractiontable", 301, 1, 1, -6, (start + 11) * 1000, "2");
    TestWork.insert("rumuseractiontable", 301, 1, 1, -6, (start + 12) * 1000, "3");
  }

  private static ArrayList<RumAnalyzeDataDTO> views(long from) throws Exception
  {
    RumAnalyzeScriptFilter filter = new RumAnalyzeScriptFilter();
    filter.pageName = "home";
    return new RumAnalyzeDataService(filter, from, from + 1200).getAnalyzeData();
  }

  @Test
  public void aViewCarriesTheResourcesOfAllItsResourceTimingRows() throws Exception
  {
    ArrayList<RumAnalyzeDataDTO> views = views(start);

    assertEquals(1, views.size());
    // Names are sorted so that the order in which the rows are merged does not matter.
    List<String> names = Arrays.stream(views.get(0).getResources()).map(resource -> resource.name).sorted().toList();
    assertEquals(List.of("https://api.example.com/data.json", "https://cdn.example.com/js/app.js?v=3", "https://img.example.com/hero.png"), names);
  }

  @Test
  public void noConnectionStaysOpen() throws Exception
  {
    Timestamp before = new Timestamp(System.currentTimeMillis());
    assertEquals(1, views(start).size());
    // An hour later there are no views, and getAnalyzeData returns null rather than an empty list.
    assertNull(views(start + 3600));
    assertEquals(0, TestWork.connectionsOpenedSince(before));
  }
}
