/*
 * Builds the shared fixtures: timing entries with fixed connection offsets, page views carrying an
 * onload value, and domain baselines holding a duration and a wait.
 */
package com.dorrerio.rum.aaer;

import com.dorrerio.nv.dto.NVDomainBaselineDTO;
import com.dorrerio.nv.dto.NVResourceDTO;
import com.dorrerio.rum.components.RumAnalyzeDataDTO;

/**
 * Page views, resource timing entries and domain baselines built for the analyzers' tests.
 */
final class TestPages
{
  /**
   * A resource entry whose connection marks are set and whose request starts at start + 10.
   */
  static NVResourceDTO resource(String url, double start, double duration, double responseStart, double responseEnd)
  {
    NVResourceDTO resource = new NVResourceDTO();
    resource.name = url;
    resource.startTime = start;
    resource.duration = duration;
    resource.domainLookupStart = start + 1;
    resource.domainLookupEnd = start + 2;
    resource.connectStart = start + 2;
    resource.connectEnd = start + 5;
    // Waits in the tests are measured from this mark, so responseStart 300 on a start of 100 gives
    // 190.
    resource.requestStart = start + 10;
    resource.responeStart = responseStart;
    resource.responseEnd = responseEnd;
    return resource;
  }

  static RumAnalyzeDataDTO page(long onload, NVResourceDTO... resources)
  {
    RumAnalyzeDataDTO page = new RumAnalyzeDataDTO();
    // The handler test compares this value against the baseline's onLoad.
    page.onload = onload;
    page.setResources(resources);
    return page;
  }

  /**
   * The issue-type test passes -1 as the wait of its noWait baseline.
   */
  static NVDomainBaselineDTO baseline(String host, double duration, double wait)
  {
    NVDomainBaselineDTO baseline = new NVDomainBaselineDTO();
    baseline.setDomain_name(host);
    baseline.setDuration(duration);
    baseline.setWait(wait);
    return baseline;
  }
}
