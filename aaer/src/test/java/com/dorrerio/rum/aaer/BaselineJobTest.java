/*
 * Tests baseline generation by three routes. The first is a separate process running the report
 * class with -b over one day. The second is BaselineGeneration's main as the scheduled run, and
 * the third is its public methods that modify and load the page and domain baseline files. The
 * class setup adds, on top of the shop data, views of home without onLoad and one resource timing
 * row naming twelve resources. That lets the percentiles show which rows are left out. Page
 * baselines are keyed by page id and domain baselines by host name, and the JSON files are read
 * back with Jackson. Tests that change the files in webapps/sys first rewrite them with
 * shopBaselines, so they do not depend on run order.
 */
package com.dorrerio.rum.aaer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nv.dto.NVDomainBaselineDTO;
import com.dorrerio.nv.dto.NVPageBaselineDTO;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The baseline jobs: -b for a period, the scheduled BaselineGeneration, and the public calls that
 * edit and read the baseline files.
 */
public class BaselineJobTest
{
  /**
   * One ObjectMapper serves every read in the class.
   */
  private static final ObjectMapper JSON = new ObjectMapper();

  /**
   * The shop, and on 12/01/2026 at 11:00 four views of home without onLoad (NULL or 0), and a
   * resource timing entry with ten resources on var.example.com lasting 100 to 1000 ms, one without
   * its DNS mark (dropped) and one whose name is no URL (skipped).
   */
  @BeforeClass
  public static void data() throws Exception
  {
    TestWork.prepare();
    TestWork.shop();
    long eleven = TestWork.seconds("12/01/2026 11:00:00");
    // The only varying value is onLoad: NULL for odd i and 0 for even i. Views 1 and 3 therefore
    // lack it, and views 2 and 4 carry a zero.
    for (int i = 1; i <= 4; i++)
      TestWork.insert("rumpagetable", 201, i, 1, eleven, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, i % 2 == 0 ? 0 : null, 0, 0, 0, 0, 0, 0, 0);
    StringBuilder ids = new StringBuilder();
    for (int i = 1; i <= 10; i++)
    {
      // Resources 11 to 20 last 100 * i ms, so 100 to 1000. The 1 in the seventh position is the
      // DNS mark that row 21 has as 0.
      TestWork.insert("nvresourcetable", 10 + i, "https://var.example.com/r" + i + ".js", 0, 100 * i, 0, 0, 1, 2, 2, 5, 3, 10, 20, 100 * i);
      ids.append(10 + i).append(',');
    }
    TestWork.insert("nvresourcetable", 21, "https://var.example.com/nodns.js", 0, 99999, 0, 0, 0, 2, 2, 5, 3, 10, 20, 99999);
    // "https//" has no colon, so this name does not parse as a URL.
    TestWork.insert("nvresourcetable", 22, "https//broken.example.com/x.js", 0, 500, 0, 0, 1, 2, 2, 5, 3, 10, 20, 500);
    // One resource timing row lists all twelve ids, comma-separated. Its time is in milliseconds
    // (eleven * 1000), whereas page rows take seconds.
    TestWork.insert("rumuseractiontable", 201, 1, 1, -6, eleven * 1000, ids + "21,22");
  }

  private static JsonNode read(Path file) throws Exception
  {
    return JSON.readTree(file.toFile());
  }

  @Test
  public void baselineOfAPeriod() throws Exception
  {
    Path dir = Files.createTempDirectory("baseline");
    // The job runs in its own process with dir as its working directory. -d gives the output
    // folder with a trailing slash, the same form the constructor gets further down.
    TestWork.Run run = TestWork.run(dir, TestWork.WORK, ReportJobTest.MAIN, "-b", "-s", "12/01/2026 00:00:00", "-e", "12/01/2026 23:59:00", "-d", dir + "/");
    assertTrue(run.output(), run.output().contains("Baseline Generated Successfully"));

    JsonNode pages = read(dir.resolve("nv_page_baseline.json"));
    // percentile_disc of home's ten onLoads 1000 to 10000; NULL and 0 do not count
    assertEquals(9000, pages.get("1").get("onLoad").asLong());
    assertEquals(1800, pages.get("1").get("time_to_first_byte").asLong());
    assertEquals("home", pages.get("1").get("name").asText());
    assertEquals(2000, pages.get("2").get("onLoad").asLong());

    JsonNode hosts = read(dir.resolve("nv_domain_baseline.json"));
    Set<String> names = new TreeSet<>();
    hosts.fieldNames().forEachRemaining(names::add);
    // Only these four hosts appear, so the malformed name adds none. The 935 below shows that the
    // 99999 ms row without a DNS mark is not part of its host's figures.
    assertEquals(Set.of("api.example.com", "cdn.example.com", "img.example.com", "var.example.com"), names);
    // Commons Math's 85th percentile of 100 to 1000: position 9.35, so 900 + 0.35 * 100
    assertEquals(935, hosts.get("var.example.com").get("duration").asDouble(), 1e-9);
    assertEquals(2300, hosts.get("cdn.example.com").get("wait").asDouble(), 1e-9);
  }

  @Test
  public void aBaselineLeavesNoConnectionOpen() throws Exception
  {
    Timestamp before = new Timestamp(System.currentTimeMillis());
    // generateBaseline runs in this JVM, so the connection count taken after it covers exactly
    // this run. toEpochMillis turns the period's bounds into milliseconds first.
    new BaselineGeneration(Files.createTempDirectory("baseline") + "/").generateBaseline(BaselineGeneration.toEpochMillis("12/01/2026 00:00:00"),
        BaselineGeneration.toEpochMillis("12/01/2026 23:59:00"));
    // A count of zero means every connection opened since before was closed by the time
    // generateBaseline returned.
    assertEquals(0, TestWork.connectionsOpenedSince(before));
  }

  @Test
  public void scheduledDailyBaseline() throws Exception
  {
    // Today's date, because the daily run covers the current day. The view inserted below at
    // 00:00:20 then falls inside its period.
    String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
    TestWork.insert("rumsessiontable", 301, TestWork.seconds(today + " 00:00:10"), 1, 1, "Windows", 1, 1);
    // Page 3 gets a single view with onLoad 7000, so its percentile can only be 7000.
    TestWork.pageView(301, 1, 3, TestWork.seconds(today + " 00:00:20"), 7000, "1");
    TestWork.setting("nv.rum.auto_baseline", "daily");

    // main runs with no arguments and takes its period from the nv.rum.auto_baseline setting. Its
    // output is checked for the literal "true true".
    TestWork.Run run = TestWork.run(Files.createTempDirectory("baseline"), TestWork.WORK, "com.dorrerio.rum.aaer.BaselineGeneration");

    assertTrue(run.output(), run.output().contains("true true"));
    // The scheduled run writes to webapps/sys, replacing the baselines there, and not to its
    // working directory.
    assertEquals(7000, read(TestWork.WORK.resolve("webapps/sys/nv_page_baseline.json")).get("3").get("onLoad").asLong());
    assertEquals(3000, read(TestWork.WORK.resolve("webapps/sys/nv_domain_baseline.json")).get("cdn.example.com").get("duration").asDouble(), 0);
  }

  @Test
  public void modificationsReplaceTheGivenEntriesAndKeepTheRest() throws Exception
  {
    // Resets both files so that changes made by earlier tests do not leak in.
    TestWork.shopBaselines(4000);
    NVPageBaselineDTO home = new NVPageBaselineDTO();
    home.setPageid(1);
    home.setName("home");
    home.setOnLoad(5000L);
    NVPageBaselineDTO checkout = new NVPageBaselineDTO();
    checkout.setPageid(3);
    checkout.setOnLoad(6000L);
    NVDomainBaselineDTO cdn = new NVDomainBaselineDTO();
    cdn.setDomain_name("cdn.example.com");
    cdn.setDuration(800);

    BaselineGeneration baselines = new BaselineGeneration();
    // Entries are matched by page id for pages and by host name for domains.
    baselines.baselinePageModification(new NVPageBaselineDTO[] {home, checkout});
    baselines.baselineDomainModification(new NVDomainBaselineDTO[] {cdn});

    JsonNode pages = read(TestWork.WORK.resolve("webapps/sys/nv_page_baseline.json"));
    assertEquals(5000, pages.get("1").get("onLoad").asLong());
    // The given entry replaces the stored one whole. time_to_first_byte was never set on the DTO
    // and reaches the file as -1, not as the old value.
    assertEquals(-1, pages.get("1").get("time_to_first_byte").asLong());
    assertEquals(6000, pages.get("3").get("onLoad").asLong());
    JsonNode hosts = read(TestWork.WORK.resolve("webapps/sys/nv_domain_baseline.json"));
    assertEquals(800, hosts.get("cdn.example.com").get("duration").asDouble(), 0);
    assertEquals(400, hosts.get("img.example.com").get("duration").asDouble(), 0);
    // Only cdn was replaced; img kept its 400 and the number of hosts did not grow.
    assertEquals(3, hosts.size());
  }

  @Test
  public void loadsReturnTheFilesOrAnEmptyObject() throws Exception
  {
    TestWork.shopBaselines(4000);
    BaselineGeneration baselines = new BaselineGeneration();
    assertEquals(4000, JSON.readTree(baselines.loadPageBaseline()).get("1").get("onLoad").asLong());
    assertEquals(500, JSON.readTree(baselines.loadDomainBaseline()).get("cdn.example.com").get("duration").asDouble(), 0);

    Files.delete(TestWork.WORK.resolve("webapps/sys/nv_page_baseline.json"));
    Files.delete(TestWork.WORK.resolve("webapps/sys/nv_domain_baseline.json"));
    // A missing file yields the literal "{}" instead of an exception.
    assertEquals("{}", baselines.loadPageBaseline());
    assertEquals("{}", baselines.loadDomainBaseline());
  }
}
