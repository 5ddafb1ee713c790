/*
 * Carries one page view's location, browser and connection ids, its operating system and its
 * navigation timings, along with its resource list and page table record, for analysis. Fields are
 * public, and some also have accessor pairs, so callers may write them directly or through
 * setters. Ids and most timings start at -1 and the os at "Others" until something fills them.
 */
package com.dorrerio.rum.components;

import com.dorrerio.nv.dto.NVPageTableDTO;
import com.dorrerio.nv.dto.NVResourceDTO;

public class RumAnalyzeDataDTO
{
  /**
   * Dimension ids default to -1 until a setter assigns them.
   */
  public int locationid  = -1;
  public int browserid = -1;
  public int connectionType = -1;
  public String os = "Others";
  /**
   * Unlike the other timings, unload has no initializer and so starts at 0.
   */
  public long unload;
  public long redirection = -1;
  public long download = -1;
  public long dns = -1;
  public long tcp = -1;
  public long ssl = -1;
  public long appCache = -1;
  public long wait = -1;
  public long onload = -1;
  public long domContentLoaded = -1;
  public long perceivedRenderTime = -1;
  public long domInteractive = -1;
  public long firstByteTime = -1; //time to first byte
  public long domTime = -1;
  public long loadEventTime = -1;

  /**
   * Both references stay null until their setters run, so readers must check before use.
   */
  public NVResourceDTO[] resources;
  public NVPageTableDTO pageMetrics;
  
  /**
   * Writes the same field as setDomContentLoaded, so whichever of the two runs last wins.
   */
  public void setTimeToDomComplete(long value)
  {
    this.domContentLoaded = value;
  }
  
  public NVResourceDTO[] getResources()
  {
    return resources;
  }
  
  public void setResources(NVResourceDTO[] resources)
  {
    this.resources = resources;
  }
  
  public NVPageTableDTO getPageMetrics()
  {
    return pageMetrics;
  }
  
  public void setPageMetrics(NVPageTableDTO data)
  {
    this.pageMetrics = data;
  }

  public int getLocationid()
  {
    return locationid;
  }

  public void setLocationid(int locationid)
  {
    this.locationid = locationid;
  }

  public int getBrowserid()
  {
    return browserid;
  }

  public void setBrowserid(int browserid)
  {
    this.browserid = browserid;
  }
  
  public int getConnectionType()
  {
    return connectionType;
  }

  public void setConnectionType(int type)
  {
    this.connectionType = type;
  }
  
  public String getOs()
  {
    return os;
  }
  
  public void setOs(String os)
  {
    this.os = os;
  }
  
  public long getOnload()
  {
    return onload;
  }
  
  public void setOnload(long value)
  {
    this.onload = value;
  }
  
  public long getDomContentLoaded()
  {
    return domContentLoaded;
  }

  public void setDomContentLoaded(long value)
  {
    domContentLoaded  = value;
  }

}
