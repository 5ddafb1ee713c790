/*
 * Holds one raw measurement record before it becomes analysis data: a value string, browser,
 * connection and location ids, a platform name, boxed timing fields and two identifier strings.
 * Most fields are package-private with getter and setter pairs, so code in the same package can
 * also reach them directly. percievedRenderTime and firstByteTime are public and have no
 * accessors, so they are read and written only as fields.
 */
package com.dorrerio.rum.components;

public class RumRawData
{
  String value;
  /**
   * Ids are primitives, so they read as 0, not null, when never set.
   */
  int browserId;
  int connectionType;
  int locationId;
  String platform;
  /**
   * Timings are boxed, so each stays null until set; assigning one to a long unboxes it and throws
   * NullPointerException when it is null.
   */
  Long unloadTime;
  Long redirectTime;
  Long cachelookuptime;
  Long dnstime;
  Long connectiontime;
  Long ssl;
  Long waitTime;
  Long downloadTime;
  Long domInteractive;
  Long domContentLoaded;
  Long onload;
  Long loadeventtime;
  Long domtime;
  public Long percievedRenderTime;
  public Long firstByteTime;
  /**
   * Kept as strings and null until set.
   */
  String pi;
  String ssid;

  public String getValue()
  {
    return value;
  }

  /**
   * No checks are made: any string, including null, is stored as given.
   */
  public void setValue(String value)
  {
    this.value = value;
  }

  public int getBrowserId()
  {
    return browserId;
  }

  public void setBrowserId(int browserId)
  {
    this.browserId = browserId;
  }

  public int getConnectionType()
  {
    return connectionType;
  }

  public void setConnectionType(int connectionType)
  {
    this.connectionType = connectionType;
  }

  public int getLocationId()
  {
    return locationId;
  }

  public void setLocationId(int locationId)
  {
    this.locationId = locationId;
  }

  /**
   * Null until set; there is no default here, unlike os in RumAnalyzeDataDTO, which starts at
   * "Others".
   */
  public String getPlatform()
  {
    return platform;
  }

  public void setPlatform(String platform)
  {
    this.platform = platform;
  }

  /**
   * Returns null, not a default, when the timing was never set, so check before unboxing.
   */
  public Long getUnloadTime()
  {
    return unloadTime;
  }

  /**
   * Setters store the boxed reference as given, so passing null puts a timing back to unset.
   */
  public void setUnloadTime(Long unloadTime)
  {
    this.unloadTime = unloadTime;
  }

  public Long getRedirectTime()
  {
    return redirectTime;
  }

  public void setRedirectTime(Long redirectTime)
  {
    this.redirectTime = redirectTime;
  }

  public Long getCachelookuptime()
  {
    return cachelookuptime;
  }

  public void setCachelookuptime(Long cachelookuptime)
  {
    this.cachelookuptime = cachelookuptime;
  }

  public Long getDnstime()
  {
    return dnstime;
  }

  public void setDnstime(Long dnstime)
  {
    this.dnstime = dnstime;
  }

  public Long getConnectiontime()
  {
    return connectiontime;
  }

  public void setConnectiontime(Long connectiontime)
  {
    this.connectiontime = connectiontime;
  }

  public Long getSsl()
  {
    return ssl;
  }

  public void setSsl(Long ssl)
  {
    this.ssl = ssl;
  }

  public Long getWaitTime()
  {
    return waitTime;
  }

  public void setWaitTime(Long waitTime)
  {
    this.waitTime = waitTime;
  }

  public Long getDownloadTime()
  {
    return downloadTime;
  }

  public void setDownloadTime(Long downloadTime)
  {
    this.downloadTime = downloadTime;
  }

  public Long getDomInteractive()
  {
    return domInteractive;
  }

  public void setDomInteractive(Long domInteractive)
  {
    this.domInteractive = domInteractive;
  }

  public Long getDomContentLoaded()
  {
    return domContentLoaded;
  }

  public void setDomContentLoaded(Long domContentLoaded)
  {
    this.domContentLoaded = domContentLoaded;
  }

  public Long getOnload()
  {
    return onload;
  }

  public void setOnload(Long onload)
  {
    this.onload = onload;
  }

  public Long getLoadeventtime()
  {
    return loadeventtime;
  }

  public void setLoadeventtime(Long loadeventtime)
  {
    this.loadeventtime = loadeventtime;
  }

  public Long getDomtime()
  {
    return domtime;
  }

  public void setDomtime(Long domtime)
  {
    this.domtime = domtime;
  }

  public String getPi()
  {
    return pi;
  }

  public void setPi(String pi)
  {
    this.pi = pi;
  }

  public String getSsid()
  {
    return ssid;
  }

  public void setSsid(String ssid)
  {
    this.ssid = ssid;
  }
       
}
