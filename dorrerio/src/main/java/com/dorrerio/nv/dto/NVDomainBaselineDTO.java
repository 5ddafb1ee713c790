/*
 * Holds one host's resource baseline as plain get and set pairs. Every timing starts at -1, so a
 * metric that was never set is told apart from a real 0. The snake_case names match the keys of
 * nv_domain_baseline.json as the tests write it: domain_name, duration, wait and download.
 */
package com.dorrerio.nv.dto;

/**
 * The baseline of the resources of one host (or, with regex, of the hosts that the name matches as
 * a pattern), in milliseconds. -1 means no value.
 */
public class NVDomainBaselineDTO
{
  /**
   * Compared as plain text, or used as a pattern when regex is true.
   */
  private String domain_name;
  /**
   * False unless set, so names are taken literally by default.
   */
  private boolean regex;
  /**
   * The tests' baseline file gives the three hosts durations of 500, 400 and 300.
   */
  private double duration = -1;
  private double dns = -1;
  private double redirect_time = -1;
  private double connection_time = -1;
  private double secure_connection_time = -1;
  private double wait = -1;
  private double download = -1;

  public String getDomain_name()
  {
    return domain_name;
  }

  public void setDomain_name(String domain_name)
  {
    this.domain_name = domain_name;
  }

  public boolean isRegex()
  {
    return regex;
  }

  public void setRegex(boolean regex)
  {
    this.regex = regex;
  }

  public double getDuration()
  {
    return duration;
  }

  public void setDuration(double duration)
  {
    this.duration = duration;
  }

  public double getDns()
  {
    return dns;
  }

  public void setDns(double dns)
  {
    this.dns = dns;
  }

  public double getRedirect_time()
  {
    return redirect_time;
  }

  public void setRedirect_time(double redirect_time)
  {
    this.redirect_time = redirect_time;
  }

  public double getConnection_time()
  {
    return connection_time;
  }

  public void setConnection_time(double connection_time)
  {
    this.connection_time = connection_time;
  }

  public double getSecure_connection_time()
  {
    return secure_connection_time;
  }

  public void setSecure_connection_time(double secure_connection_time)
  {
    this.secure_connection_time = secure_connection_time;
  }

  public double getWait()
  {
    return wait;
  }

  public void setWait(double wait)
  {
    this.wait = wait;
  }

  public double getDownload()
  {
    return download;
  }

  public void setDownload(double download)
  {
    this.download = download;
  }
}
