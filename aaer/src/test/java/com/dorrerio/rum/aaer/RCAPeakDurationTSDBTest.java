/*
 * Tests RCAPeakDurationTSDB. It scans per-minute samples of a metric for windows holding 1000 to
 * 2000 views and keys each window by its count-weighted average. peakDuration reports the bounds
 * and value of the peak window, and RumMetricCommonAnalyzingScript narrows a long period to that
 * window. Two tests use the rows inserted by data, checking the peak found over two hours and the
 * analysis that follows it. Three tests hand built series straight to getPeakDuration and
 * processPeak. Times passed to the class are the epoch milliseconds made by millis.
 */
package com.dorrerio.rum.aaer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nv.util.Config;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The peak window that reports of 30 minutes or more are narrowed to.
 */
public class RCAPeakDurationTSDBTest
{
  /**
   * On 12/02/2026: one view of home at 09:05:30, then 1200 from 10:00 to 10:20, one a second,
   * whose onLoad grows by 100 ms a minute; of these, the view at second 30 of each minute and the
   * one at 09:05:30 have a session and resource timings. On 12/03/2026 three views without onLoad.
   */
  @BeforeClass
  public static void data() throws Exception
  {
    TestWork.prepare();
    TestWork.shopMetadata();
    long ten = TestWork.seconds("12/02/2026 10:00:00");
    // generate_series inserts all 1200 views in one statement, one per second. Integer division
    // makes g / 60 the minute m, so each minute holds 60 views of 1000 + 100m ms. That runs from
    // 1000 in minute 0 to 2900 in minute 19.
    TestWork.update("insert into rumpagetable_%s (sid, pageinstance, pageid, navigationstarttime, timetoload)"
        + " select 100000 + g, 1, 1, ? + g, 1000 + 100 * (g / 60) from generate_series(0, 1199) g", ten);
    for (int minute = 0; minute < 20; minute++)
    {
      // The view at second 30 of the minute has g = 60 * minute + 30, so its sid is 100000 + g.
      long sid = 100000 + 60 * minute + 30;
      TestWork.session(sid, ten + 60 * minute, 1, 1, "Windows", 1, 1);
      // Resource timing times are in milliseconds. The extra 500 puts the row half a second after
      // the view it belongs to.
      TestWork.insert("rumuseractiontable", sid, 1, 1, -6, (ten + 60 * minute + 30) * 1000 + 500, "1,2,3");
    }
    TestWork.session(1, TestWork.seconds("12/02/2026 09:05:00"), 1, 1, "Windows", 1, 1);
    TestWork.pageView(1, 1, 1, TestWork.seconds("12/02/2026 09:05:30"), 500, "1,2,3");
    for (String time : new String[] {"09:10:00", "10:10:00", "10:50:00"})
    {
      long sid = TestWork.seconds("12/03/2026 " + time);
      TestWork.session(sid, sid, 1, 1, "Windows", 1, 1);
      // These views have onLoad 0, so the period has no samples of the metric.
      TestWork.pageView(sid, 1, 1, sid, 0, "1,2,3");
    }
  }

  private static long millis(String dateTime)
  {
    // Shifts TestWork.seconds by Config.getCavEpochDiff and then scales to milliseconds, the form
    // peakDuration returns and takes.
    return (TestWork.seconds(dateTime) + Config.getCavEpochDiff()) * 1000;
  }

  private static RumMetricCommonAnalyzingScript parse(String day) throws Exception
  {
    // The period is two hours, so it is long enough to be narrowed.
    RumMetricCommonAnalyzingScript script = new RumMetricCommonAnalyzingScript(TestWork.seconds(day + " 09:00:00"), TestWork.seconds(day + " 11:00:00"));
    assertTrue(script.parseArguments("{\"pageName\":\"home\",\"channel\":\"Overall\",\"metricName\":\"onLoad\"}"));
    return script;
  }

  @Test
  public void twoHoursAreNarrowedToTheirPeakWindow() throws Exception
  {
    JsonObject peak = JsonParser.parseString(new RCAPeakDurationTSDB("Overall", "home", "onLoad", millis("12/02/2026 09:00:00"),
        millis("12/02/2026 11:00:00")).peakDuration()).getAsJsonObject();
    // the last window of 1000 to 2000 views: minutes 2 to 19 of the crowd, onLoad 1200 to 2900
    assertEquals(millis("12/02/2026 10:02:00"), peak.get("startTime").getAsLong());
    assertEquals(millis("12/02/2026 10:20:00"), peak.get("endTime").getAsLong());
    assertEquals(2050, peak.get("peakValue").getAsDouble(), 1e-9);

    // Only views inside the window are analysed: the 18 with sessions at second 30 of minutes 2 to
    // 19. The 09:05:30 view is left out.
    assertEquals(18, parse("12/02/2026").analysisData.pageAnalysis.totalPages);
  }

  @Test
  public void aPeriodWithoutSamplesIsKeptWhole() throws Exception
  {
    // Without any onLoad the answer is "{}", and the analysis keeps the whole two hours, so all
    // three views count.
    assertEquals("{}", new RCAPeakDurationTSDB("Overall", "home", "onLoad", millis("12/03/2026 09:00:00"), millis("12/03/2026 11:00:00")).peakDuration());
    assertEquals(3, parse("12/03/2026").analysisData.pageAnalysis.totalPages);
  }

  /**
   * Samples of one minute each from 0 ms on, with the running totals that getCompleteWindow makes.
   */
  private static ArrayList<RCAPeakDurationTSDB.Data> series(RCAPeakDurationTSDB peak, double[] counts, double[] averages)
  {
    // Each Data holds its count and average, the running count and the running count times
    // average, and its start and end in ms.
    ArrayList<RCAPeakDurationTSDB.Data> series = new ArrayList<>();
    double sumCount = 0, weighted = 0;
    for (int i = 0; i < counts.length; i++)
    {
      sumCount += counts[i];
      weighted += counts[i] * averages[i];
      series.add(peak.new Data(counts[i], averages[i], sumCount, weighted, 60000L * i, 60000L * (i + 1)));
    }
    return series;
  }

  @Test
  public void windowsOf1000To2000AreRecordedAndSlideOn()
  {
    RCAPeakDurationTSDB peak = new RCAPeakDurationTSDB();
    // Samples 0 to 2 reach 1200 views with an average of (400 + 800 + 1200) / 1200 = 2. Sliding on
    // to samples 1 to 3 gives (2 + 3 + 4) / 3 = 3, ending at 240000 ms.
    Map<Double, RCAPeakDurationTSDB.Window> windows = peak.getPeakDuration(series(peak, new double[] {400, 400, 400, 400}, new double[] {1, 2, 3, 4}),
        null, 60);

    assertEquals(2, windows.size());
    RCAPeakDurationTSDB.Window first = windows.get(2.0);
    assertEquals(0, first.getStartIndex());
    assertEquals(2, first.endIndex());
    // slid one sample on: the count-weighted average of samples 1 to 3
    RCAPeakDurationTSDB.Window second = windows.get(3.0);
    assertEquals(1, second.getStartIndex());
    assertEquals(60000L, second.getStartTime());
    assertEquals(240000L, second.getEndTime());
  }

  @Test
  public void aWindowOverTwoThousandSlidesOnToTheSamplesAfterItsStart()
  {
    RCAPeakDurationTSDB peak = new RCAPeakDurationTSDB();
    // 900 and 1500 views make 2400, so the window starts again at the second sample: 1500 views
    Map<Double, RCAPeakDurationTSDB.Window> windows = peak.getPeakDuration(series(peak, new double[] {900, 1500, 100}, new double[] {1, 5, 2}),
        null, 60);

    // and the last sample is flushed alone
    assertEquals(Set.of(5.0, 2.0), windows.keySet());
    RCAPeakDurationTSDB.Window second = windows.get(5.0);
    assertEquals(1, second.getStartIndex());
    assertEquals(1, second.endIndex());
    assertEquals(60000L, second.getStartTime());
  }

  @Test
  public void theLastSampleIsFlushedAndKeyedByTheWeightedAverage()
  {
    RCAPeakDurationTSDB peak = new RCAPeakDurationTSDB();
    // 10 + 20 + 30 = 60 views never reach 1000, so the only window is the final flush of all
    // three. Its key is (10*5 + 20*6 + 30*7) / 60 = 380 / 60.
    ArrayList<RCAPeakDurationTSDB.Data> series = series(peak, new double[] {10, 20, 30}, new double[] {5, 6, 7});
    Map<Double, RCAPeakDurationTSDB.Window> windows = peak.getPeakDuration(series, null, 60);

    assertEquals(1, windows.size());
    RCAPeakDurationTSDB.Window all = windows.get((50 + 120 + 210) / 60.0);
    assertEquals(0, all.getStartIndex());
    assertEquals(2, all.endIndex());

    // a later window counts from the sample after the one before its start
    Map<Double, RCAPeakDurationTSDB.Window> more = peak.processPeak(series, new HashMap<>(windows), 2, 2);
    assertEquals(2, more.get(7.0).getStartIndex());
    assertEquals(2, more.get(7.0).endIndex());
  }
}
