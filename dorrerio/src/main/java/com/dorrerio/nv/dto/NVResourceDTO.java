/*
 * Carries one resource timing entry in public fields, which NVResourceHar writes directly, with
 * getters for most of the marks.
 */
package com.dorrerio.nv.dto;

/**
 * One resource timing entry of a page view: the resource's URL and its marks in milliseconds from
 * the page's navigation start (0 when the browser gave none).
 */
public class NVResourceDTO
{
  /**
   * The name text as stored, which need not be a URL, as with resource 4 in the tests' data.
   */
  public String name;
  public double startTime;
  /**
   * For resource 1 in the tests' data this is 3000, with requestStart 200 and responeStart 2500,
   * so 2300 ms pass from request to first byte.
   */
  public double duration;
  public double redirectStart;
  public double redirectEnd;
  public double domainLookupStart;
  public double domainLookupEnd;
  public double connectStart;
  public double connectEnd;
  public double secureConnectionStart;
  public double requestStart;
  public double responeStart;
  public double responseEnd;

  public String getName()
  {
    return name;
  }

  public double getDuration()
  {
    return duration;
  }

  public double getRedirectStart()
  {
    return redirectStart;
  }

  public double getRedirectEnd()
  {
    return redirectEnd;
  }

  public double getDomainLookupStart()
  {
    return domainLookupStart;
  }

  public double getDomainLookupEnd()
  {
    return domainLookupEnd;
  }

  public double getConnectStart()
  {
    return connectStart;
  }

  public double getConnectEnd()
  {
    return connectEnd;
  }

  public double getRequestStart()
  {
    return requestStart;
  }

  public double getResponeStart()
  {
    return responeStart;
  }

  public double getResponseEnd()
  {
    return responseEnd;
  }
}
