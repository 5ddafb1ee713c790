package com.dorrerio.rum.aaer;

import com.dorrerio.nv.dto.NVDomainBaselineDTO;
import com.dorrerio.nv.dto.NVPageBaselineDTO;
import com.dorrerio.nv.dto.NVResourceDTO;
import com.dorrerio.rum.components.RumAnalyzeDataDTO;
import com.dorrerio.rum.components.RumDomainDTO;
import com.dorrerio.rum.components.RumPageDTO;
import com.dorrerio.rum.components.RumResourceAnalysisData;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * This class analyzes the <list> of page data against a baseline and updates the pagewise, resourcewise and
 * domainwise stats.
 * <p/>
 *
 */

public class RumAnalysisHandler {
  public RumPageDTO pageAnalysis = new RumPageDTO();
  public RumResourceAnalysisData resourceAnalysis = new RumResourceAnalysisData();
  public ArrayList<RumDomainDTO> domainAnalysis = new ArrayList<RumDomainDTO>();
  /**
   * Stays -1 when metricName matches no case, so every page whose metric value is above -1 then
   * counts as above baseline.
   */
  double metric_baseline_value = -1;

  /**
   * Returns -1 when either timestamp is 0 or end is not after start. Example: (120, 80) gives 40,
   * (80, 80) gives -1.
   */
  static double getDiff(double endTime, double startTime){
    if (endTime != 0 && startTime != 0 && endTime > startTime) {
      return endTime - startTime;
    }
    return -1;
  }

  /**
   * Analyzes the pages whose value of the given metric exceeds the baseline.
   *
   * @param list page data to analyze
   * @param baseline_value page baseline
   * @param metricName metric to compare against the baseline
   * @param domainPattern domain baselines; built from the first page's resources when null
   * @throws MalformedURLException
   */
  public RumAnalysisHandler(ArrayList<RumAnalyzeDataDTO> list, NVPageBaselineDTO baseline_value, String metricName, Map<String, NVDomainBaselineDTO> domainPattern) throws MalformedURLException {
    RumPageAnalysis rumPageAnalyze = new RumPageAnalysis(metricName);
    RumPageResourceAnalyzer rumPageResourceAnalyzer = new RumPageResourceAnalyzer();
    RumPageDomainAnalyzer rumPageDomainAnalyzer = new RumPageDomainAnalyzer();

    switch(metricName){
      case "onLoad":
        // longValue drops the fraction, e.g. 1234.7 becomes 1234. A null getter result throws
        // NullPointerException.
        metric_baseline_value = baseline_value.getOnLoad().longValue();
        break;
      case "domContentLoad":
        metric_baseline_value = baseline_value.getTime_to_dom_content_loaded().longValue();
        break;
      case "perceivedRenderTime":
        metric_baseline_value = baseline_value.getPerceived_render_time().longValue();
        break;
      case "firstByteTime":
        metric_baseline_value = baseline_value.getTime_to_first_byte().longValue();
        break;
      case "domInteractive" :
        metric_baseline_value = baseline_value.getTime_to_dom_interactive().longValue();
        break;
    }
    System.out.println("Baseline Value - "+ metric_baseline_value);
    // Domain baselines come only from the first page's resources. The first resource seen for a
    // host wins, and unparsable URLs are skipped. An empty list throws here.
    if (domainPattern == null) {
      domainPattern = new HashMap<>();

      for (NVResourceDTO r : list.get(0).getResources()) {
        URL url;
        try {
          url = new URL(r.getName());
        } catch (Exception e) {
          continue;
        }
        String host = url.getHost();
        if (!domainPattern.containsKey(host)) {
          NVDomainBaselineDTO p = new NVDomainBaselineDTO();
          p.setDomain_name(host);
          p.setRegex(false);
          p.setDuration(r.getDuration());
          p.setDns(getDiff(r.domainLookupEnd, r.domainLookupStart));
          p.setRedirect_time(getDiff(r.redirectEnd, r.redirectStart));
          p.setConnection_time(getDiff(r.connectEnd, r.connectStart));
          p.setSecure_connection_time(getDiff(r.connectEnd, r.secureConnectionStart));
          p.setWait(getDiff(r.responeStart, r.requestStart));
          p.setDownload(getDiff(r.responseEnd, r.responeStart));
          domainPattern.put(host, p);
        }
      }
    }
    rumPageResourceAnalyzer.fillDomainPattern(domainPattern);
    rumPageAnalyze.pageAnalysis.totalPages = list.size();
    double metricValue = -1;
    for (int i = 0; i < list.size(); i++) {
      RumAnalyzeDataDTO pageData = list.get(i);
      // The first resource's startTime is taken as the page origin. A page with no resources
      // throws ArrayIndexOutOfBoundsException.
      double startTime = pageData.getResources()[0].startTime;
      switch(metricName){
        case "onLoad":
          metricValue = pageData.onload;
          break;
        case "domContentLoad":
          metricValue =  pageData.domContentLoaded;
          break;
        case "domInteractive":
          metricValue = pageData.domInteractive;
          break;
        case "perceivedRenderTime":
          metricValue = pageData.perceivedRenderTime;
          break;
        case "firstByteTime":
          metricValue = pageData.firstByteTime;
          break;
      }

      // Strictly greater, so pages equal to the baseline are not analyzed. metricValue is declared
      // outside the loop, so an unmatched metricName reuses the previous value.
      if (metric_baseline_value < metricValue) {
        rumPageAnalyze.updateData(pageData, (long) metricValue, (long) metric_baseline_value);
        // startTime + metricValue is the absolute end of the metric window, e.g. 500 + 3000 = 3500.
        rumPageResourceAnalyzer.analyzeResource(pageData, domainPattern, metricValue, startTime + metricValue, metric_baseline_value);
      }
    }
    pageAnalysis = rumPageAnalyze.pageAnalysis;
    resourceAnalysis = rumPageResourceAnalyzer.resourceAnalysis;
    // Must run after the loop, because domain and resource summaries read analyzedPages filled by
    // updateData.
    rumPageDomainAnalyzer.analyzeDomains(resourceAnalysis, pageAnalysis.analyzedPages);
    rumPageResourceAnalyzer.analyzeResources(resourceAnalysis, pageAnalysis.analyzedPages);
  }
}
