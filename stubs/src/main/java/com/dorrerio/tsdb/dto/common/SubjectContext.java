/*
 * Stand-in for the TSDB time-series server's client classes, which are not part of this program:
 * only the members that RCAPeakDurationTSDB and TSDBGraphDataDTO use. Fields, not only setters, so
 * that a Gson copy keeps them.
 */
package com.dorrerio.tsdb.dto.common;

import java.util.List;

/**
 * What the series is about, as key and value tags.
 */
public class SubjectContext
{
  private List<SubjectTags> tags;

  public List<SubjectTags> getTags()
  {
    return tags;
  }

  public void setTags(List<SubjectTags> tags)
  {
    this.tags = tags;
  }
}
