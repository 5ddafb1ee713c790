/*
 * Groups resource and domain results under string keys, plus a count of high-duration resources,
 * all starting empty or zero.
 */
package com.dorrerio.rum.components;

import java.util.HashMap;

public class RumResourceAnalysisData
{
  public HashMap<String, RumResourceDTO> resources = new HashMap<String, RumResourceDTO>();
  public HashMap<String, RumDomainDTO> domains = new HashMap<String, RumDomainDTO>();
  public long highdurationResourceCount = 0;
}
