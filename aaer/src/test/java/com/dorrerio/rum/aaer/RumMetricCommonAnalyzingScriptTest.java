/*
 * Tests RumMetricCommonAnalyzingScript. parseArguments takes a JSON of page, channel and metric,
 * and analyses the views of a twenty-minute period against the baselines. generate builds a
 * DynamicReports report, which docx exports to a file and reads back as text. Baselines are
 * rewritten before every test, because several tests replace or delete them. barChart reads the
 * bar values of a filled report through the private chart of the chart renderer. The weightage
 * test builds domains by hand and reads the private weightageScore map.
 */
package com.dorrerio.rum.aaer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nv.dto.NVDomainBaselineDTO;
import com.dorrerio.nv.dto.NVPageBaselineDTO;
import com.dorrerio.nv.dto.NVResourceDTO;
import com.dorrerio.rum.components.RumAnalyzeDataDTO;
import com.dorrerio.rum.components.RumDomainDTO;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.jasperreports.charts.util.DrawChartRendererImpl;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintPage;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.category.CategoryDataset;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the report rests on, through parseArguments and generate on the shop's data.
 */
public class RumMetricCommonAnalyzingScriptTest
{
  @BeforeClass
  public static void shop() throws Exception
  {
    TestWork.prepare();
    TestWork.shop();
  }

  @Before
  public void baselines() throws Exception
  {
    // Runs before every test, since tests delete the files or write other thresholds.
    TestWork.shopBaselines(4000);
  }

  private static RumMetricCommonAnalyzingScript parse(String pageName, String channel, String metricName) throws Exception
  {
    long start = TestWork.seconds("12/01/2026 10:00:00");
    // start + 1200 seconds is the same twenty-minute period that docx passes to generate.
    RumMetricCommonAnalyzingScript script = new RumMetricCommonAnalyzingScript(start, start + 1200);
    assertTrue(script.parseArguments("{\"pageName\":\"" + pageName + "\",\"channel\":\"" + channel + "\",\"metricName\":\"" + metricName + "\"}"));
    return script;
  }

  private static String docx(RumMetricCommonAnalyzingScript script) throws Exception
  {
    Path file = Files.createTempFile("report", ".docx");
    script.generate("12/01/2026 10:00:00", "12/01/2026 10:20:00").toDocx(DynamicReports.export.docxExporter(file.toString()));
    return TestWork.docxText(file);
  }

  @Test
  public void metricsPagesAndChannelsSelectThePagesAnalyzed() throws Exception
  {
    // every timing of home exceeds its baseline from the seventh view on
    for (String metric : new String[] {"onLoad", "domContentLoad", "domInteractive", "perceivedRenderTime", "firstByteTime"})
      assertEquals(metric, 6, parse("home", "Overall", metric).analysisData.pageAnalysis.analyzedPages);
    // Page names and channels both take comma-separated lists. ALL and "cart,home" each give 20
    // views, Mobile alone 5, and "Web,Mobile" 10.
    assertEquals(20, parse("ALL", "Overall", "onLoad").analysisData.pageAnalysis.totalPages);
    assertEquals(20, parse("cart,home", "Overall", "onLoad").analysisData.pageAnalysis.totalPages);
    assertEquals(5, parse("home", "Mobile", "onLoad").analysisData.pageAnalysis.totalPages);
    assertEquals(10, parse("home", "Web,Mobile", "onLoad").analysisData.pageAnalysis.totalPages);
  }

  @Test
  public void withoutBaselineFilesEveryPageIsAnalyzedAgainstTheFirstPagesResources() throws Exception
  {
    Files.delete(TestWork.WORK.resolve("webapps/sys/nv_page_baseline.json"));
    Files.delete(TestWork.WORK.resolve("webapps/sys/nv_domain_baseline.json"));
    RumMetricCommonAnalyzingScript script = parse("home", "Overall", "onLoad");
    // With no page baseline, all ten views of home are analysed. The cdn threshold of 3000 then
    // comes from the first page's resources.
    assertEquals(10, script.analysisData.pageAnalysis.analyzedPages);
    assertEquals(3000, script.analysisData.resourceAnalysis.domains.get("cdn.example.com").threshold, 0);
  }

  @Test
  public void aPeriodWithNoPageAboveTheBaselineStillGivesAReport() throws Exception
  {
    // At 20000 no view exceeds the baseline. The report is still made, with the within-range
    // sentence and without the domain section.
    TestWork.shopBaselines(20000);
    String text = docx(parse("home", "Overall", "onLoad"));
    assertTrue(text, text.contains("Out of a total of 10 pages A large % of pages were within the threshold range of +-5% for onLoad"));
    assertFalse(text, text.contains("DOMAIN ANALYSIS"));
  }

  @Test
  public void aSmallSampleIsWarnedOf() throws Exception
  {
    assertFalse(docx(parse("home", "Overall", "onLoad")).contains("Sample size is too small"));
    // one page of ten above the baseline: under 20%
    TestWork.shopBaselines(9500);
    String text = docx(parse("home", "Overall", "onLoad"));
    assertTrue(text, text.contains("Warning: Sample size is too small and analysis must be seen in that context"));
  }

  /**
   * The values by category of the report's bar chart of that title.
   */
  private static Map<String, Number> barChart(JasperReportBuilder report, String title) throws Exception
  {
    Map<String, Number> values = new HashMap<>();
    // toJasperPrint fills the report, so the charts exist only on the printed pages.
    for (JRPrintPage page : report.toJasperPrint().getPages())
      barChart(page.getElements(), title, values);
    return values;
  }

  private static void barChart(List<JRPrintElement> elements, String title, Map<String, Number> values) throws Exception
  {
    for (JRPrintElement element : elements)
    {
      // Frames nest other elements, so they are searched recursively.
      if (element instanceof JRPrintFrame frame)
        barChart(frame.getElements(), title, values);
      else if (element instanceof JRPrintImage image && image.getRenderer() instanceof DrawChartRendererImpl renderer)
      {
        // The renderer keeps the JFreeChart in a private field named chart, which can only be read
        // by reflection.
        Field field = DrawChartRendererImpl.class.getDeclaredField("chart");
        field.setAccessible(true);
        JFreeChart chart = (JFreeChart) field.get(renderer);
        if (chart.getTitle() != null && chart.getTitle().getText().equals(title))
        {
          CategoryDataset data = ((CategoryPlot) chart.getPlot()).getDataset();
          for (int column = 0; column < data.getColumnCount(); column++)
            values.put(data.getColumnKey(column).toString(), data.getValue(0, column));
        }
      }
    }
  }

  @Test
  public void aBrowserWhoseAverageExceedsTheFastestByTheThresholdIsNamedAndCharted() throws Exception
  {
    // on 12/05/2026, two views in Chrome of 300 ms and two in Firefox of 1200 ms, four times as long
    long start = TestWork.seconds("12/05/2026 10:00:00");
    for (int k = 0; k < 4; k++)
    {
      // k % 2 alternates browser ids 1 and 2. Even k gets 300 ms views and odd k gets 1200 ms, so
      // each browser has two views.
      TestWork.session(501 + k, start + 100 * k, 1, 1, "Windows", 1 + k % 2, 1);
      TestWork.pageView(501 + k, 1, 1, start + 100 * k + 10, k % 2 == 0 ? 300 : 1200, "3");
    }
    // A 200 ms baseline puts all four views above it.
    TestWork.shopBaselines(200);
    for (String metric : new String[] {"onLoad", "domContentLoad"})
    {
      RumMetricCommonAnalyzingScript script = new RumMetricCommonAnalyzingScript(start, start + 1200);
      assertTrue(script.parseArguments("{\"pageName\":\"home\",\"metricName\":\"" + metric + "\"}"));
      JasperReportBuilder report = script.generate("12/05/2026 10:00:00", "12/05/2026 10:20:00");
      Path file = Files.createTempFile("report", ".docx");
      report.toDocx(DynamicReports.export.docxExporter(file.toString()));
      String text = TestWork.docxText(file);
      assertTrue(text, text.contains("The metric value deviation from threshold has been observed in browser -Firefox."));
      // domContentLoad is 8/10 of onLoad
      double factor = metric.equals("onLoad") ? 1 : 0.8;
      Map<String, Number> averages = barChart(report, "Browser Wise Avg. " + metric + "(sec)");
      // Bars are in seconds: 1200 ms becomes 1.2 and 300 ms becomes 0.3, scaled by 0.8 for
      // domContentLoad.
      assertEquals(Map.of("Firefox", 1.2 * factor, "Chrome", 0.3 * factor), averages);
    }
  }

  private static RumDomainDTO domain(long pageViews, long impactedPageViews, long averageDuration, double baselineDuration)
  {
    RumDomainDTO domain = new RumDomainDTO();
    domain.pageViews = pageViews;
    domain.impactedPageViews = impactedPageViews;
    // With a count of 1 the average duration equals value.
    domain.responseTime.count = 1;
    domain.responseTime.value = averageDuration;
    domain.baseline = new NVDomainBaselineDTO();
    domain.baseline.setDuration(baselineDuration);
    return domain;
  }

  @Test
  @SuppressWarnings("unchecked")
  public void weightageScoresDomainsSlowerThanTheirBaselineByHalfOrMore() throws Exception
  {
    RumAnalyzeDataDTO page = new RumAnalyzeDataDTO();
    page.setResources(new NVResourceDTO[] {new NVResourceDTO()});
    RumMetricCommonAnalyzingScript script = new RumMetricCommonAnalyzingScript(0, 0);
    script.analysisData = new RumAnalysisHandler(new ArrayList<>(List.of(page)), new NVPageBaselineDTO(), "onLoad", new HashMap<>());
    Map<String, RumDomainDTO> domains = script.analysisData.resourceAnalysis.domains;
    // impact 1.0 weighs 500, +500% is worth 1000
    domains.put("all", domain(10, 10, 3000, 500));
    // impact 0.3 weighs 30, +50% is worth 100
    domains.put("third", domain(10, 3, 1500, 1000));
    // impact 0.72 weighs 300, +100% is worth 200
    domains.put("most", domain(100, 72, 2000, 1000));
    // The expected scores are half the sum of the two parts: (500 + 1000) / 2 = 750, (30 + 100) /
    // 2 = 65, (300 + 200) / 2 = 250. 1490 against 1000 is only +49%, so it gets no score.
    domains.put("under half", domain(10, 10, 1490, 1000));
    // 20000 against 1000 is +1900%, beyond every band, and 900 is faster than its baseline;
    // neither gets a score.
    domains.put("beyond the bands", domain(10, 10, 20000, 1000));
    domains.put("faster", domain(10, 10, 900, 1000));

    script.weightage();

    // weightageScore is private, so it is read by reflection after weightage fills it.
    java.lang.reflect.Field field = RumMetricCommonAnalyzingScript.class.getDeclaredField("weightageScore");
    field.setAccessible(true);
    Map<String, Integer> scores = (Map<String, Integer>) field.get(script);
    assertEquals(Integer.valueOf(750), scores.get("all"));
    assertEquals(Integer.valueOf(65), scores.get("third"));
    assertEquals(Integer.valueOf(250), scores.get("most"));
    assertNull(scores.get("under half"));
    assertNull(scores.get("beyond the bands"));
    assertNull(scores.get("faster"));
  }
}
