/*
 * Builds the tests' work directory and fills the test database with a small shop of pages,
 * sessions, views and resources. prepare must run first: it rebuilds the directory, writes the
 * settings with the test database's name, and only then truncates the client's tables, because
 * every query goes through Config and DBConnectionManager, which read those settings. setting,
 * insert, update, shop and shopBaselines then add to that state. run starts a main class in a
 * child JVM against a work directory, and docxText reads a generated report back as text.
 */
package com.dorrerio.rum.aaer;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

/**
 * The tests' work directory (NS_WDIR, which surefire sets) made from the shipped work/ skeleton
 * with the test database, and the data the tests put into that database.
 */
final class TestWork
{
  static final Path WORK = Paths.get(System.getenv("NS_WDIR"));
  /**
   * The parent of the current directory, so tests must run from a module one level below the
   * repository that holds the work/ skeleton.
   */
  static final Path REPO = Paths.get("").toAbsolutePath().getParent();
  private static final String TABLES = "rumsessiontable,rumpagetable,rumuseractiontable,nvpagemetadatatable,nvchannelmetadatatable,"
      + "nvbrowsermetadatatable,nvlocationmetadatatable,nvconnectiontypemetadatatable,nvresourcetable";

  /**
   * A fresh work directory whose settings point at the database aar_test, and empty tables.
   */
  static void prepare() throws IOException, SQLException
  {
    if (Files.exists(WORK))
    {
      try (Stream<Path> files = Files.walk(WORK))
      {
        // Reverse order puts every entry before its parent, so each directory is already empty
        // when it is deleted; WORK itself goes last and is created again below.
        for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator)
          Files.delete(file);
      }
    }
    Files.createDirectories(WORK.resolve("webapps/sys"));
    Files.createDirectories(WORK.resolve("webapps/netvision/images"));
    Files.createDirectories(WORK.resolve("webapps/AAE"));
    String settings = Files.readString(REPO.resolve("work/webapps/sys/aar.properties"));
    // Only "5432/aar" directly before a line end is changed; the rest of the file is copied as it
    // is.
    Files.writeString(WORK.resolve("webapps/sys/aar.properties"), settings.replace("5432/aar\n", "5432/aar_test\n"));
    Files.copy(REPO.resolve("work/webapps/netvision/images/cav_new_logo.png"), WORK.resolve("webapps/netvision/images/cav_new_logo.png"));
    // For client id 1 this is "truncate rumsessiontable_1, rumpagetable_1, ..." over all nine
    // tables in one statement.
    String truncate = "truncate " + String.join(", ", Stream.of(TABLES.split(",")).map(table -> table + "_" + Config.getClientId()).toArray(String[]::new));
    try (Connection con = DBConnectionManager.getConnection(); PreparedStatement pst = con.prepareStatement(truncate))
    {
      pst.execute();
    }
  }

  /**
   * Sets one entry of the settings file.
   */
  static void setting(String key, String value) throws IOException
  {
    Path file = WORK.resolve("webapps/sys/aar.properties");
    List<String> lines = new ArrayList<>();
    // Every line starting with key= is dropped and the new entry is appended last, so repeated
    // calls leave one entry. A line written "key = value" stays, but the appended line comes later
    // and Properties keeps the last value.
    for (String line : Files.readAllLines(file))
      if (!line.startsWith(key + "="))
        lines.add(line);
    lines.add(key + "=" + value);
    Files.write(file, lines);
  }

  static void insert(String table, Object... values) throws SQLException
  {
    // insert("t", 1, "a") prepares "insert into t_%s values (?,?)", which update turns into t_1
    // for client id 1; the values must follow the table's column order.
    update("insert into " + table + "_%s values (" + String.join(",", Collections.nCopies(values.length, "?")) + ")", values);
  }

  /**
   * Runs SQL in which %s stands for the client id.
   */
  static void update(String query, Object... values) throws SQLException
  {
    try (Connection con = DBConnectionManager.getConnection(); PreparedStatement pst = con.prepareStatement(query.replace("%s", Config.getClientId())))
    {
      for (int i = 0; i < values.length; i++)
        pst.setObject(i + 1, values[i]);
      pst.executeUpdate();
    }
  }

  /**
   * How many connections to the test database, but the asking one, opened since then and are still
   * open after up to two seconds, the time that a closed one may take to go.
   */
  static long connectionsOpenedSince(Timestamp since) throws SQLException, InterruptedException
  {
    long open = 0;
    // Polls up to 20 times, 100 ms apart, about two seconds in all; it stops at the first 0 and
    // otherwise returns the last count. Each poll's own new connection would match backend_start,
    // which is why the query excludes pg_backend_pid().
    for (int i = 0; i < 20; i++)
    {
      try (Connection con = DBConnectionManager.getConnection(); PreparedStatement pst = con.prepareStatement(
          "select count(*) from pg_stat_activity where datname = current_database() and pid <> pg_backend_pid() and backend_start >= ?"))
      {
        pst.setTimestamp(1, since);
        try (ResultSet rs = pst.executeQuery())
        {
          rs.next();
          open = rs.getLong(1);
        }
      }
      if (open == 0)
        break;
      Thread.sleep(100);
    }
    return open;
  }

  /**
   * Product-epoch seconds of a MM/dd/yyyy HH:mm:ss time of the system time zone.
   */
  static long seconds(String dateTime)
  {
    // Milliseconds are cut by integer division before cav.epoch.diff is subtracted; with a diff of
    // 100, unix second 1000 gives 900.
    return ExecutionDateTime.convertFormattedDateToMilliscond(dateTime, "MM/dd/yyyy HH:mm:ss", TimeZone.getDefault()) / 1000 - Config.getCavEpochDiff();
  }

  /**
   * Names of pages (home 1, cart 2, checkout 3), channels, browsers, locations and connection
   * types, and resources: 1 slow at its server on cdn.example.com, 2 slow in download on
   * img.example.com, 3 fast on api.example.com, 4 with a name that is no URL.
   */
  static void shopMetadata() throws SQLException
  {
    insert("nvpagemetadatatable", 1, "home");
    insert("nvpagemetadatatable", 2, "cart");
    insert("nvpagemetadatatable", 3, "checkout");
    insert("nvchannelmetadatatable", 1, "Web");
    insert("nvchannelmetadatatable", 2, "Mobile");
    insert("nvbrowsermetadatatable", 1, "Chrome");
    insert("nvbrowsermetadatatable", 2, "Firefox");
    insert("nvbrowsermetadatatable", 3, "Safari");
    insert("nvlocationmetadatatable", 1, "Paris");
    insert("nvlocationmetadatatable", 2, "Tokyo");
    insert("nvconnectiontypemetadatatable", 1, "WiFi");
    insert("nvconnectiontypemetadatatable", 2, "4G");
    // id, name, startTime, duration, redirect, dns, connect, secureConnectionStart, request, response
    insert("nvresourcetable", 1, "https://cdn.example.com/js/app.js?v=3", 100, 3000, 0, 0, 110, 120, 120, 150, 130, 200, 2500, 3100);
    // Resource 1 above waits 2500 - 200 = 2300 ms from request to first byte and downloads 3100 -
    // 2500 = 600 ms. This one waits 360 - 260 = 100 ms and downloads 1400 - 360 = 1040 ms.
    // shopBaselines sets wait 200 and download 300 for the first host, and wait 100 and download
    // 200 for the second.
    insert("nvresourcetable", 2, "https://img.example.com/hero.png", 200, 1200, 0, 0, 210, 220, 220, 250, 230, 260, 360, 1400);
    insert("nvresourcetable", 3, "https://api.example.com/data.json", 150, 300, 0, 0, 160, 170, 170, 190, 175, 200, 300, 450);
    insert("nvresourcetable", 4, "not a url", 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
  }

  static void session(long sid, long start, int channel, int connectionType, String platform, int browser, int location) throws SQLException
  {
    insert("rumsessiontable", sid, start, channel, connectionType, platform, browser, location);
  }

  /**
   * A page view whose onLoad is load ms, its other timings in proportion, and its resource timing
   * entry with the given resource ids.
   */
  static void pageView(long sid, int pageInstance, int pageId, long navigationStart, long load, String resources) throws SQLException
  {
    // For load 1000 the derived values are 100, 50, 800, 600, 1000, 500, 10, 700, 200, 900, 250
    // and 300. Integer division truncates, so load 1001 gives the same values except onLoad
    // itself.
    insert("rumpagetable", sid, pageInstance, pageId, navigationStart, 0, 0, 5, 20, 30, 10, load / 10, load / 20, load * 8 / 10, load * 6 / 10,
        load, load / 2, 10, load * 7 / 10, load / 5, load * 9 / 10, load / 4, load * 3 / 10);
    insert("rumuseractiontable", sid, pageInstance, pageId, -6, navigationStart * 1000 + 500, resources);
  }

  /**
   * The shop between 12/01/2026 10:00:00 and 10:20:00: ten sessions, each on one browser,
   * location, channel and OS in turn, each with one view of home (onLoad 1 to 10 seconds) and one
   * of cart (onLoad 2 seconds).
   */
  static void shop() throws SQLException
  {
    shopMetadata();
    long start = seconds("12/01/2026 10:00:00");
    for (int k = 0; k < 10; k++)
    {
      // Channel, connection type and location all use k % 2, so they always vary together, while
      // OS and browser use k % 3; for k = 4 this is session 105, Web, WiFi, Android, Firefox,
      // Paris.
      session(101 + k, start + 100 * k, 1 + k % 2, 1 + k % 2, new String[] {"Windows", "Android", "Mac"}[k % 3], 1 + k % 3, 1 + k % 2);
      // Home's onLoad grows by 1000 ms per session, from 1000 for session 101 to 10000 for session
      // 110, and the view lists all four resources.
      pageView(101 + k, 1, 1, start + 100 * k + 10, 1000 * (k + 1), "1,2,3,4");
      pageView(101 + k, 2, 2, start + 100 * k + 60, 2000, "3");
    }
  }

  /**
   * Baseline files: home's onLoad is homeOnLoad ms and its other timings are in the proportions of
   * pageView; hosts cdn (duration 500), img (400) and api (300).
   */
  static void shopBaselines(long homeOnLoad) throws IOException
  {
    // For homeOnLoad 5000 the file holds onLoad 5000, DOM content loaded 4000, DOM interactive
    // 3000, perceived render 3500 and first byte 1000. A view made with load 5000 therefore
    // matches on every one of these.
    Files.writeString(WORK.resolve("webapps/sys/nv_page_baseline.json"), "{\"1\":{\"name\":\"home\",\"pageid\":1,\"onLoad\":" + homeOnLoad
        + ",\"time_to_dom_content_loaded\":" + homeOnLoad * 8 / 10 + ",\"time_to_dom_interactive\":" + homeOnLoad * 6 / 10
        + ",\"perceived_render_time\":" + homeOnLoad * 7 / 10 + ",\"time_to_first_byte\":" + homeOnLoad / 5 + "}}");
    Files.writeString(WORK.resolve("webapps/sys/nv_domain_baseline.json"),
        "{\"cdn.example.com\":{\"domain_name\":\"cdn.example.com\",\"duration\":500,\"wait\":200,\"download\":300},"
            + "\"img.example.com\":{\"domain_name\":\"img.example.com\",\"duration\":400,\"wait\":100,\"download\":200},"
            + "\"api.example.com\":{\"domain_name\":\"api.example.com\",\"duration\":300,\"wait\":100,\"download\":100}}");
  }

  record Run(int exit, String output)
  {
  }

  /**
   * Runs a main class in its own JVM, in dir, with the tests' classpath and NS_WDIR work (as
   * environment variable and as system property).
   */
  static Run run(Path dir, Path work, String mainClass, String... args) throws IOException, InterruptedException
  {
    List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-DNS_WDIR=" + work,
        "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), mainClass));
    command.addAll(List.of(args));
    ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
    builder.environment().put("NS_WDIR", work.toString());
    Process process = builder.start();
    // The output is read to its end before waitFor, so a child that writes more than the pipe
    // holds is not left blocked waiting for a reader.
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    return new Run(process.waitFor(), output);
  }

  /**
   * The text of a DOCX file's body, without its markup.
   */
  static String docxText(Path docx) throws IOException
  {
    try (ZipFile zip = new ZipFile(docx.toFile()); InputStream body = zip.getInputStream(zip.getEntry("word/document.xml")))
    {
      // Tags are removed with nothing in their place, so text from adjacent runs and paragraphs
      // joins directly. Only &apos; and &quot; are turned back; other entities such as &amp; stay
      // as written.
      return new String(body.readAllBytes(), StandardCharsets.UTF_8).replaceAll("<[^>]+>", "").replace("&apos;", "'").replace("&quot;", "\"");
    }
  }
}
