/*
 * Runs the report job's main in a separate process and checks the docx and pdf it writes for page
 * home over twenty minutes. It also checks the exit codes and messages for help and for bad
 * arguments. report finds the file name in the job's output line and resolves it against the
 * directory the job ran in. MAIN is also used by BaselineJobTest, which starts the same class with
 * -b.
 */
package com.dorrerio.rum.aaer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The report job as ./auto-analysis.sh starts it: RumMetricCommonAnalyzingScript.main.
 */
public class ReportJobTest
{
  /**
   * Package-private so that BaselineJobTest can start the same class.
   */
  static final String MAIN = "com.dorrerio.rum.aaer.RumMetricCommonAnalyzingScript";

  @BeforeClass
  public static void shop() throws Exception
  {
    TestWork.prepare();
    TestWork.shop();
    TestWork.shopBaselines(4000);
  }

  private static Path report(Path dir, String format) throws Exception
  {
    TestWork.Run run = TestWork.run(dir, TestWork.WORK, MAIN, "-s", "12/01/2026 10:00:00", "-e", "12/01/2026 10:20:00", "-p", "home", "-f", format);
    // The file name is the first run of non-space characters after the message. resolve keeps an
    // absolute name as it is and places a relative one inside dir.
    Matcher file = Pattern.compile("Auto Analysis file generated at - (\\S+)").matcher(run.output());
    assertTrue(run.output(), file.find());
    return dir.resolve(file.group(1));
  }

  @Test
  public void reportOfAPageAsDocxAndPdf() throws Exception
  {
    Path dir = Files.createTempDirectory("report");
    String text = TestWork.docxText(report(dir, "docx"));
    assertTrue(text, text.contains("Page Performance - Auto Analysis Report(onLoad)"));
    assertTrue(text, text.contains("Page Name:home"));
    // Baseline onLoad 4000: six of the ten views of home are above it.
    assertTrue(text, text.contains("Out of a total of 10 pages, 6 pages have onLoad deviating from  the threshold 4.000 sec substantially"));
    assertTrue(text, text.contains("Domain cdn.example.com had '6' instances out of '6' instances of high duration resources."));
    assertTrue(text, text.contains("This seems to be due to 'Server' issue as avg 'FirstByte Time' value was '2.300' sec"));
    assertTrue(text, text.contains("Resource hero.png had '6' instances out of '6' instances with high duration."));

    // A second run in the same directory writes the PDF, checked by its "%PDF" signature.
    assertTrue(new String(Files.readAllBytes(report(dir, "pdf"))).startsWith("%PDF"));
  }

  @Test
  public void helpAndArgumentErrors() throws Exception
  {
    Path dir = Files.createTempDirectory("report");
    TestWork.Run help = TestWork.run(dir, TestWork.WORK, MAIN, "-h");
    assertEquals(0, help.exit());
    assertTrue(help.output(), help.output().contains("Usages:"));

    TestWork.Run noStart = TestWork.run(dir, TestWork.WORK, MAIN, "-e", "12/01/2026 10:20:00", "-p", "home");
    // Every argument error ends with status 255, while help ends with 0.
    assertEquals(255, noStart.exit());
    assertTrue(noStart.output(), noStart.output().contains("Mandatory argument is missing"));

    TestWork.Run metric = TestWork.run(dir, TestWork.WORK, MAIN, "-s", "12/01/2026 10:00:00", "-e", "12/01/2026 10:20:00", "-p", "home", "-m", "bogus");
    assertEquals(255, metric.exit());
    assertTrue(metric.output(), metric.output().contains("Invalid metric - bogus"));

    // A start time in year-first form is rejected; the format accepted is month/day/year with
    // hours, minutes and seconds.
    TestWork.Run format = TestWork.run(dir, TestWork.WORK, MAIN, "-s", "2026-12-01 10:00:00", "-e", "12/01/2026 10:20:00", "-p", "home");
    assertEquals(255, format.exit());
    assertTrue(format.output(), format.output().contains("Invalid format of Start and End Time"));

    // Without -p the job still exits with 0 but reports no file. The empty directory below
    // confirms nothing was written.
    TestWork.Run noPage = TestWork.run(dir, TestWork.WORK, MAIN, "-s", "12/01/2026 10:00:00", "-e", "12/01/2026 10:20:00");
    assertEquals(0, noPage.exit());
    assertFalse(noPage.output(), noPage.output().contains("generated"));
    // Files.list holds a directory stream open, so it is closed by the try block.
    try (var files = Files.list(dir))
    {
      assertEquals(0, files.count());
    }
  }
}
