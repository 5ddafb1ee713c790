/*
 * Holds one page's timing baseline in boxed Long fields, each starting at -1 so that a metric
 * never set is told apart from a measured 0. The snake_case names follow the keys of
 * nv_page_baseline.json, which the tests fill with name, pageid, onLoad,
 * time_to_dom_content_loaded, time_to_dom_interactive, perceived_render_time and
 * time_to_first_byte.
 */
package com.dorrerio.nv.dto;

/**
 * The baseline of one page, in milliseconds. -1 means no value.
 */
public class NVPageBaselineDTO
{
  private String name;
  /**
   * Null until it is set, unlike the timings, so unboxing it to int before a set throws
   * NullPointerException.
   */
  private Integer pageid;
  /**
   * Boxed, so a setter may store null in place of -1, and a caller that unboxes the value then
   * throws NullPointerException.
   */
  private Long onLoad = -1L;
  private Long time_to_first_byte = -1L;
  /**
   * With a homeOnLoad of 5000 in the tests' file, this is 4000; DOM interactive is 3000, perceived
   * render 3500 and first byte 1000.
   */
  private Long time_to_dom_content_loaded = -1L;
  private Long time_to_dom_interactive = -1L;
  private Long wait = -1L;
  private Long time_to_interactive = -1L;
  private Long perceived_render_time = -1L;
  private Long first_paint = -1L;
  private Long first_content_full_paint = -1L;
  private Long redirection_time = -1L;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public Integer getPageid()
  {
    return pageid;
  }

  public void setPageid(Integer pageid)
  {
    this.pageid = pageid;
  }

  public Long getOnLoad()
  {
    return onLoad;
  }

  public void setOnLoad(Long onLoad)
  {
    this.onLoad = onLoad;
  }

  public Long getTime_to_first_byte()
  {
    return time_to_first_byte;
  }

  public void setTime_to_first_byte(Long time_to_first_byte)
  {
    this.time_to_first_byte = time_to_first_byte;
  }

  public Long getTime_to_dom_content_loaded()
  {
    return time_to_dom_content_loaded;
  }

  public void setTime_to_dom_content_loaded(Long time_to_dom_content_loaded)
  {
    this.time_to_dom_content_loaded = time_to_dom_content_loaded;
  }

  public Long getTime_to_dom_interactive()
  {
    return time_to_dom_interactive;
  }

  public void setTime_to_dom_interactive(Long time_to_dom_interactive)
  {
    this.time_to_dom_interactive = time_to_dom_interactive;
  }

  public Long getWait()
  {
    return wait;
  }

  public void setWait(Long wait)
  {
    this.wait = wait;
  }

  public Long getTime_to_interactive()
  {
    return time_to_interactive;
  }

  public void setTime_to_interactive(Long time_to_interactive)
  {
    this.time_to_interactive = time_to_interactive;
  }

  public Long getPerceived_render_time()
  {
    return perceived_render_time;
  }

  public void setPerceived_render_time(Long perceived_render_time)
  {
    this.perceived_render_time = perceived_render_time;
  }

  public Long getFirst_paint()
  {
    return first_paint;
  }

  public void setFirst_paint(Long first_paint)
  {
    this.first_paint = first_paint;
  }

  public Long getFirst_content_full_paint()
  {
    return first_content_full_paint;
  }

  public void setFirst_content_full_paint(Long first_content_full_paint)
  {
    this.first_content_full_paint = first_content_full_paint;
  }

  public Long getRedirection_time()
  {
    return redirection_time;
  }

  public void setRedirection_time(Long redirection_time)
  {
    this.redirection_time = redirection_time;
  }
}
