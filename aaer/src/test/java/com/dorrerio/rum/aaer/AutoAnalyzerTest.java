/*
 * Drives the autoAnalyzer servlet directly, passing it proxy-built request and response objects. A
 * class-wide setup first prepares the work directory, loads the shop data and writes baselines
 * with an onLoad of 4000. Each test calls request with a parameter map. The answer is either the
 * text the servlet wrote (a report path) or "error" followed by the status it passed to sendError.
 * The test then opens the report at that path or compares the error string.
 */
package com.dorrerio.rum.aaer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrerio.aar.core.autoAnalyzer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The report over HTTP: requests handed to the autoAnalyzer servlet as its container does.
 */
public class AutoAnalyzerTest
{
  /**
   * Every test reads the same data and baselines and none of them changes either, so both are made
   * once for the class.
   */
  @BeforeClass
  public static void shop() throws Exception
  {
    TestWork.prepare();
    TestWork.shop();
    TestWork.shopBaselines(4000);
  }

  /**
   * The servlet's answer to a request with these parameters: what it wrote, or "error" and the
   * status that it sent as an error.
   */
  private static String request(String method, Map<String, String> parameters) throws Exception
  {
    // The proxy answers only getMethod and getParameter and returns null for every other call. A
    // parameter absent from the map therefore reads as null, which is how the missing-startTime
    // case below reaches the servlet.
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
        (proxy, call, args) -> call.getName().equals("getMethod") ? method : call.getName().equals("getParameter") ? parameters.get(args[0]) : null);
    StringWriter answer = new StringWriter();
    PrintWriter writer = new PrintWriter(answer);
    // sendError prints "error " and its first argument, the status code, into the same writer
    // getWriter hands out. An error and a written path therefore end up in one answer string.
    HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class<?>[] {HttpServletResponse.class},
        (proxy, call, args) -> {
          if (call.getName().equals("sendError"))
            writer.print("error " + args[0]);
          return call.getName().equals("getWriter") ? writer : null;
        });
    // A new servlet object is made for every request, so nothing carries over from one call to the
    // next.
    new autoAnalyzer().service(request, response);
    // Flushing before reading makes sure everything printed has reached the StringWriter.
    writer.flush();
    return answer.toString();
  }

  @Test
  public void postedRequestWritesTheReportAndAnswersItsPath() throws Exception
  {
    long start = TestWork.seconds("12/01/2026 10:00:00");
    // Times are in seconds, so start + 1200 is a twenty-minute period. The answer is the path of
    // the report file.
    String path = request("POST", Map.of("script", "com.dorrerio.rum.aaer.RumMetricCommonAnalyzingScript", "startTime", String.valueOf(start),
        "endTime", String.valueOf(start + 1200), "output", "docx", "data", "{\"pageName\":\"home\",\"channel\":\"Overall\",\"metricName\":\"onLoad\"}"));

    Path report = Paths.get(path);
    // The report file is written directly into webapps/AAE under the work directory.
    assertEquals(TestWork.WORK.resolve("webapps/AAE"), report.getParent());
    String text = TestWork.docxText(report);
    assertTrue(text, text.contains("Duration:12/01/2026 10:00:00-12/01/2026 10:20:00"));
    // Ten views of home, six of them above the 4000 ms baseline. The double space is part of the
    // report's own sentence, and contains matches it exactly.
    assertTrue(text, text.contains("Out of a total of 10 pages, 6 pages have onLoad deviating from  the threshold 4.000 sec substantially"));
  }

  @Test
  public void withoutAnOutputTheReportIsAPdf() throws Exception
  {
    long start = TestWork.seconds("12/01/2026 10:00:00");
    String path = request("GET", Map.of("script", "com.dorrerio.rum.aaer.RumMetricCommonAnalyzingScript", "startTime", String.valueOf(start),
        "endTime", String.valueOf(start + 1200), "data", "{\"pageName\":\"home\"}"));

    // With no output parameter the servlet writes a PDF, which the "%PDF" file signature confirms.
    assertTrue(path, path.endsWith(".pdf"));
    assertTrue(new String(Files.readAllBytes(Paths.get(path))).startsWith("%PDF"));
  }

  @Test
  public void requestsThatGiveNoReportAreAnsweredWithAnError() throws Exception
  {
    String script = "com.dorrerio.rum.aaer.RumMetricCommonAnalyzingScript", start = String.valueOf(TestWork.seconds("12/01/2026 10:00:00"));
    String end = String.valueOf(TestWork.seconds("12/01/2026 10:20:00")), data = "{\"pageName\":\"home\"}";
    // Whole-string equality also proves that nothing but the error was written. With no parameters
    // at all the answer is 400.
    assertEquals("error 400", request("GET", Map.of()));
    // A class that exists but is not a report script is refused with 400.
    assertEquals("error 400", request("GET", Map.of("script", "java.lang.String", "startTime", "1", "endTime", "2", "output", "pdf")));
    // the script rejects data without a page
    assertEquals("error 400", request("GET", Map.of("script", script, "startTime", start, "endTime", end, "output", "pdf", "data", "{}")));
    // An output format other than docx or pdf gives 400.
    assertEquals("error 400", request("GET", Map.of("script", script, "startTime", start, "endTime", end, "output", "xls", "data", data)));
    // Without startTime, and below with a class name that does not exist, the answer is 500 rather
    // than 400.
    assertEquals("error 500", request("GET", Map.of("script", script, "endTime", end, "output", "pdf", "data", data)));
    assertEquals("error 500", request("GET", Map.of("script", "com.dorrerio.rum.aaer.NoSuchScript", "startTime", start, "endTime", end, "data", data)));
  }
}
