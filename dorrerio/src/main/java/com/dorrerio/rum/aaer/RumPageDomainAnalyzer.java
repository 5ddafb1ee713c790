/*
 * Post-processes the domain statistics gathered over many pages: it drops domains seen on too few
 * pages and labels those whose high-duration resources form a large enough share of all
 * high-duration resources with a dominant issue type.
 */
package com.dorrerio.rum.aaer;

import com.dorrerio.rum.components.RumDomainDTO;
import com.dorrerio.rum.components.RumResourceAnalysisData;

import java.util.ArrayList;

public class RumPageDomainAnalyzer
{
  public void analyzeDomains(RumResourceAnalysisData analysisData, long analyzedPages)
  {
    // Iterating a copy of the key set lets domains be removed from the map inside the loop without
    // a ConcurrentModificationException.
    for(String domainName : new ArrayList<>(analysisData.domains.keySet()) )
    {
      RumDomainDTO domainDto = analysisData.domains.get(domainName);
      
      //Filter out domain that has pageViews 
      //less than RESOURCE_MIN_PAGE_VIEW_PCT percentage of 
      //analyzedPages.
      if(domainDto.pageViews < (AARConfig.RESOURCE_MIN_PAGE_VIEW_PCT/100.0 * analyzedPages))
      {
        analysisData.domains.remove(domainName);
        continue;
      }
      
      if(domainDto.highDurationCount > ((AARConfig.OVERALL_DOMAIN_HD_THRESHOLD/100.0) * analysisData.highdurationResourceCount))
      {
        // The three checks run in order and each may overwrite the last, so frontend wins over
        // network and network over server when several pass; if none pass, issueType is left as it
        // was.
        if(domainDto.issueCount[RumPageResourceAnalyzer.ISSUE_TYPE_SERVER] > ((AARConfig.DOMAIN_HIGHDURATION_THRESHOLD/100.0) * domainDto.highDurationCount))
          domainDto.issueType = RumPageResourceAnalyzer.ISSUE_TYPE_SERVER; 

        if(domainDto.issueCount[RumPageResourceAnalyzer.ISSUE_TYPE_NETWORK] > ((AARConfig.DOMAIN_HIGHDURATION_THRESHOLD/100.0) * domainDto.highDurationCount))
          domainDto.issueType = RumPageResourceAnalyzer.ISSUE_TYPE_NETWORK; 

        if(domainDto.issueCount[RumPageResourceAnalyzer.ISSUE_TYPE_FRONTEND] > ((AARConfig.DOMAIN_HIGHDURATION_THRESHOLD/100.0) * domainDto.highDurationCount))
          domainDto.issueType = RumPageResourceAnalyzer.ISSUE_TYPE_FRONTEND; 
      }
    }
  }
}
