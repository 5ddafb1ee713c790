package com.dorrerio.rum.aaer;

import static org.junit.Assert.assertEquals;

import com.dorrerio.nv.dto.NVResourceDTO;
import com.dorrerio.rum.components.RumAnalyzeDataDTO;
import com.dorrerio.rum.components.RumAnalyzeScriptFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The page views that the report reads, as RumMetricCommonAnalyzingScript asks for them.
 */
public class RumAnalyzeDataServiceTest
{
  @Test
  public void aViewCarriesTheResourcesOfAllItsResourceTimingRows() throws Exception
  {
    TestWork.prepare();
    TestWork.shopMetadata();
    long start = TestWork.seconds("12/04/2026 10:00:00");
    TestWork.session(301, start, 1, 1, "Windows", 1, 1);
    TestWork.pageView(301, 1, 1, start + 10, 5000, "1");
    TestWork.insert("rumuseractiontable", 301, 1, 1, -6, (start + 11) * 1000, "2");
    TestWork.insert("rumuseractiontable", 301, 1, 1, -6, (start + 12) * 1000, "3");
    RumAnalyzeScriptFilter filter = new RumAnalyzeScriptFilter();
    filter.pageName = "home";

    ArrayList<RumAnalyzeDataDTO> views = new RumAnalyzeDataService(filter, start, start + 1200).getAnalyzeData();

    assertEquals(1, views.size());
    List<String> names = Arrays.stream(views.get(0).getResources()).map(resource -> resource.name).sorted().toList();
    assertEquals(List.of("https://api.example.com/data.json", "https://cdn.example.com/js/app.js?v=3", "https://img.example.com/hero.png"), names);
  }
}
