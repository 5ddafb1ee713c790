/*
 * Stand-in for the TSDB time-series server's client classes, which are not part of this program:
 * only the members that RCAPeakDurationTSDB and TSDBGraphDataDTO use. Fields, not only setters, so
 * that a Gson copy keeps them.
 */
package com.dorrerio.tsdb.dto.data;

import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;

/**
 * One series asked for: a subject and a measure.
 */
public class GraphContext
{
  private SubjectContext subject;
  private MeasureCtx measure;
  private String glbMetricId;

  public SubjectContext getSubject()
  {
    return subject;
  }

  public void setSubject(SubjectContext subject)
  {
    this.subject = subject;
  }

  public MeasureCtx getMeasure()
  {
    return measure;
  }

  public void setMeasure(MeasureCtx measure)
  {
    this.measure = measure;
  }

  public void setGlbMetricId(String glbMetricId)
  {
    this.glbMetricId = glbMetricId;
  }
}
