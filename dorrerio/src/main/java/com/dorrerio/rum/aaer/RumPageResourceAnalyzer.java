/*
 * Attributes slow page loads to individual resources and their domains. analyzeResource runs once
 * per real-user page record: it parses each resource URL, finds a baseline for its host (exact
 * name first, then the regex baselines collected by fillDomainPattern), and adds timings,
 * page-view counts and high-duration issue tallies into the shared resourceAnalysis maps.
 * getIssueType classes each high-duration resource as server, network, frontend or unknown.
 * analyzeResources later drops rarely seen resources and gives the rest a dominant issue type from
 * those tallies.
 */
package com.dorrerio.rum.aaer;

import com.dorrerio.nv.dto.NVDomainBaselineDTO;
import com.dorrerio.nv.dto.NVResourceDTO;
import com.dorrerio.nv.util.Log;
import com.dorrerio.rum.components.RumAnalyzeDataDTO;
import com.dorrerio.rum.components.RumDomainDTO;
import com.dorrerio.rum.components.RumResourceAnalysisData;
import com.dorrerio.rum.components.RumResourceDTO;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RumPageResourceAnalyzer
{
  private static String className = "RumPageResourceAnalyzer";
  private static final int RESOURCE_THRESHOLD_PCT = 10;
  private static double MIN_RESOURCE_DURATION = 500;
  /**
   * Time to first byte must exceed this before a resource can be classed as a server issue.
   */
  private static double MIN_FIRST_BYTE_TIME = 300;
  private static final double MIN_DOWNLOAD_TIME = 200;
  /**
   * A resource counts as high-duration only if it also exceeds this percentage of the page's
   * baseline value.
   */
  private static int HIGH_DURATION_RESOURCE_OVERALL_DURATION_PCT_THRESHOLD = 20;

  //enum issueType
  public static final short ISSUE_TYPE_SERVER = 0;
  public static final short ISSUE_TYPE_NETWORK = 1;
  public static final short ISSUE_TYPE_FRONTEND = 2;
  public static final short ISSUE_TYPE_UNKNOWN = 3;

  /**
   * Indexed by the ISSUE_TYPE_ constants, which also index every issueCount array, so the order
   * here must match them.
   */
  public static final String[] issueTypesStr = {"Server", "Network", "FrontEnd", "Unknown"};
  
  /**
   * Filled across all analyzeResource calls: domains keyed by host, resources keyed by host/file
   * name, plus a running count of high-duration resources.
   */
  public RumResourceAnalysisData resourceAnalysis = new RumResourceAnalysisData();
  
  private ArrayList<NVDomainBaselineDTO> domainPattern = new ArrayList<NVDomainBaselineDTO>();
  
  //Calculate percentage of n
  static double pct(double n, int pct)
  {
    // Example: pct(800, 30) returns 240.0; dividing by 100.0 keeps the percentage from truncating
    // to zero.
    return n * (pct/100.0);
  }

  void fillDomainPattern(Map<String, NVDomainBaselineDTO> domainBaselines)
  {
    // Only regex baselines are kept; getDomainBaseline tries them after an exact lookup fails, so
    // this must run first for pattern matching to find anything, and each call appends again.
    for(NVDomainBaselineDTO dto: domainBaselines.values())
    {
      if(dto.isRegex())
        domainPattern.add(dto);
    }

    Log.debugLog(className, "fillDomainPattern", "", "", "Total domainPattern entries - " + domainPattern.size());
  }

  public void analyzeResource(RumAnalyzeDataDTO rumRecord, Map<String, NVDomainBaselineDTO> domainBaselines, double pmv, double metricValue, double baselineValue) throws MalformedURLException
  {
    RumResourceDTO resourceDto = null;
    RumDomainDTO domainDto = null;
    NVDomainBaselineDTO domainBaselineDto = null;
    String domain, resourceName;
    // Hosts already counted for this page record, so pageViews and impactedPageViews grow at most
    // once per domain per page; false means counted as viewed, true means also counted as
    // impacted.
    HashMap<String, Boolean> marked = new HashMap<String, Boolean>();
    
    //get all the resources
    NVResourceDTO pageResources[] = rumRecord.getResources();

    for(int i = 0; i < pageResources.length; i++)
    {
      NVResourceDTO resDto = pageResources[i];
      // Resources that finish after the metric value could not have delayed it; with a metric of
      // 2000, a resource starting at 1500 and lasting 600 is skipped.
      if((resDto.startTime + resDto.duration) > metricValue)
      {
        if(Log.getDebugLevel() > 3)
        {
          Log.debugLog(className, "analyzeResource", "", "", "Skipping resource " + resDto.name + ", because beyond metric value - " + metricValue);
        }
        continue;
      }

      // Errors on a single resource are ignored so the remaining resources are still analyzed
      try
      {
        String resNameFull;
        try
        {
          //URLDecoder.decode first for "%20", so if there is space in URL we can parse URL successfully
          resNameFull = URLDecoder.decode(resDto.name);
          URL url = new URL(resNameFull);
          // The host becomes the domain key, and only the last path segment without its query
          // becomes the resource name.
          resourceName = getResourceName(url.getFile());
          domain = url.getHost();
        }
        catch(Exception ex)
        {
          Log.debugLog(className, "getResourcesWithIssue", "", "", "Resource with invalid name - " + pageResources[i].name);
          continue;
        }

        if(resourceAnalysis.domains.containsKey(domain))
        {
          domainDto = resourceAnalysis.domains.get(domain);
          domainBaselineDto = domainDto.baseline;
        }
        else
        {
          domainDto = new RumDomainDTO();

          domainBaselineDto = getDomainBaseline(domain, domainBaselines);
          domainDto.baseline = domainBaselineDto;
          if(domainBaselineDto != null)
            domainDto.isNew = false;

          // Hosts with no exact or pattern baseline are never stored and their resources are
          // skipped, so every stored domain has a non-null baseline and isNew set to false, which
          // the resource branch below relies on.
          if(domainBaselineDto == null)
          {
            continue;
          }
          domainDto.threshold = domainBaselineDto.getDuration();
          domainDto.waitThreshold = domainBaselineDto.getWait();
          domainDto.downloadThreshold = domainBaselineDto.getDownload();


          resourceAnalysis.domains.put(domain, domainDto);
        }

        String key = domain + "/" + resourceName;
        if(resourceAnalysis.resources.containsKey(key))
        {
          resourceDto = resourceAnalysis.resources.get(key);
        }
        else
        {
          resourceDto = new RumResourceDTO();
          resourceDto.resourceName = resourceName;
          resourceDto.domainName = domain;

          //If domain is new, resource will be new
          resourceDto.isNew = domainDto.isNew;

          resourceDto.thresholdValue = domainBaselineDto.getDuration();
          resourceDto.waitThreshold = domainBaselineDto.getWait();
          resourceDto.downloadThreshold = domainBaselineDto.getDownload();

          resourceAnalysis.resources.put(key, resourceDto);
        }

        double resDuration = resDto.getDuration();
        // A -1 from getDiff is treated as an unavailable phase and kept out of the wait and
        // download sums, while the overall response time is always counted.
        double waitTime = RumAnalysisHandler.getDiff(resDto.responeStart, resDto.requestStart);
        double downloadTime = RumAnalysisHandler.getDiff(resDto.responseEnd, resDto.responeStart);

        resourceDto.totalCount++;
        domainDto.totalCount++;

        Boolean markedPageView = marked.get(resourceDto.domainName);
        if(markedPageView == null)
        {
          markedPageView = false;
          marked.put(resourceDto.domainName, markedPageView);

          domainDto.pageViews++;
        }

        resourceDto.responseTime.count++;
        resourceDto.responseTime.value += resDuration;

        domainDto.responseTime.count++;
        domainDto.responseTime.value += resDuration;

        if(waitTime != -1)
        {
          resourceDto.waitTime.count++;
          resourceDto.waitTime.value += waitTime;

          domainDto.waitTime.count++;
          domainDto.waitTime.value += waitTime;
        }

        if(downloadTime != -1)
        {
          resourceDto.downloadTime.count++;
          resourceDto.downloadTime.value += downloadTime;

          domainDto.downloadTime.count++;
          domainDto.downloadTime.value += downloadTime;
        }

        // Both limits must hold: with a baseline value of 3000 the second limit is 600, so a
        // resource lasting 700 counts as high-duration and one lasting 550 does not.
        if((resDto.duration > MIN_RESOURCE_DURATION) && (resDto.duration > ((HIGH_DURATION_RESOURCE_OVERALL_DURATION_PCT_THRESHOLD/100.0) * baselineValue)))
        {
          resourceDto.highDurationCount++;
          domainDto.highDurationCount++;
          
          resourceAnalysis.highdurationResourceCount++;

          //Calculate impactedPageViews
          if(!markedPageView)
          {
            marked.put(resourceDto.domainName, true);
            domainDto.impactedPageViews++;
          }

          // The issue index is tallied on both the resource and its domain for the later
          // dominant-issue passes.
          int issue = getIssueType(resDto, domainBaselineDto);
          resourceDto.issueCount[issue]++;

          domainDto.issueCount[issue]++;
        }
      }
      catch(Exception e)
      {
      }
    }
  }

  public NVDomainBaselineDTO getDomainBaseline(String domainName, Map<String, NVDomainBaselineDTO> domainBaselines)
  {
    String domain_name;
    NVDomainBaselineDTO dto = null;
    // An exact host entry wins; otherwise regex baselines are tried in the order fillDomainPattern
    // added them, Pattern.matches needs the whole host to match, the first match is used, and null
    // comes back if none match.
    if(domainBaselines.containsKey(domainName))
    {
      Log.debugLog("RumPageResourceAnalyzer", "getDomainBaseline", "", "", "domain found in baseline. " + domainName);
      return domainBaselines.get(domainName);
    }
    else
    {
      for (NVDomainBaselineDTO pattern : domainPattern)
      {
        domain_name = pattern.getDomain_name();
        if(Pattern.matches(domain_name, domainName))
        {
          Log.debugLog("RumPageResourceAnalyzer", "getDomainBaseline", "", "", "Domain " + domainName + " matched with pattern - " + domain_name);
          dto = pattern;
          break;
        }
      }
    }

    return dto;
  }

  //uses NV baseline too 
  public int getIssueType(NVResourceDTO resDto, NVDomainBaselineDTO baselineDto)
  {
    // Without a request start or a response start the phases cannot be split, so the resource is
    // classed as unknown.
    if((resDto.requestStart == 0 || resDto.responeStart == 0))
    {
      return ISSUE_TYPE_UNKNOWN;
    }
    else
    {
      double totalDuration = resDto.getDuration();
      double timeToFirstByteforResource = resDto.responeStart - resDto.requestStart;
      double downloadTime = resDto.responseEnd - resDto.responeStart;

      // With a total duration of 1000: a first byte after 400 passes both 300 and 30% of 1000,
      // giving server; a first byte of 200 with a download of 500 gives network; the same first
      // byte with a download of 100 gives frontend.
      if(timeToFirstByteforResource > MIN_FIRST_BYTE_TIME)
      {
        //calculate time to first byte for resource
        if(timeToFirstByteforResource > pct(totalDuration, 30) ||
            ((baselineDto != null) && baselineDto.getWait() != -1 && (timeToFirstByteforResource > pct(baselineDto.getWait(), 130)))) //Take 130% of first byte baseline
        {
          return ISSUE_TYPE_SERVER;
        }
      }

      //Check for Network Issue
      if(downloadTime > pct(totalDuration, 30))
      {
        return ISSUE_TYPE_NETWORK;
      }
      else
      {
        return ISSUE_TYPE_FRONTEND;
      }
    }
  }

  //Analyze resources results and find major issues on it.
  public void analyzeResources(RumResourceAnalysisData analysisData, long analyzedPages)
  {
    // A copy of the key set is iterated so low-count resources can be removed inside the loop.
    for(String resName : new ArrayList<String>(analysisData.resources.keySet()) )
    {
      RumResourceDTO resDto = analysisData.resources.get(resName);

      //Filter out resource that has totalCount 
      //less than RESOURCE_MIN_PAGE_VIEW_PCT percentage of 
      //analyzedPages.
      if(resDto.totalCount < (AARConfig.RESOURCE_MIN_PAGE_VIEW_PCT/100.0 * analyzedPages))
      {
        analysisData.resources.remove(resName);
        continue;
      }

      // Unlike the domain pass, the first issue type in server, network, frontend order above the
      // share wins, and unknown is never chosen; a resource with no qualifying type keeps its
      // existing issueType.
      if(resDto.highDurationCount > (AARConfig.DOMAIN_HIGHDURATION_THRESHOLD/100.0 * resDto.totalCount))
      {
        //Calculate the issue type
        for(short i=0; i<ISSUE_TYPE_UNKNOWN; i++)
        {
          if(resDto.issueCount[i] > ((AARConfig.DOMAIN_HIGHDURATION_THRESHOLD/100.0) * resDto.highDurationCount))
          {
            resDto.issueType = i;
            break;
          }
        }
      }
    }
  }

  public String getResourceName(String file)
  {
    String resourceName = "";
    int start = 0;

    //find resource name
    if (file.lastIndexOf("/") > -1)
      start = file.lastIndexOf("/") + 1;

    resourceName = file.substring(start);

    //Remove ? from resourcename
    String res[] = resourceName.split("\\?");
    resourceName = res[0];

    return resourceName;
  }
}
