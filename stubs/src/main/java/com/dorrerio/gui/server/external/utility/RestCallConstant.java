/*
 * Stand-in for a class of the GUI server, which is not part of this program: only the members that
 * RCAPeakDurationTSDB uses.
 */
package com.dorrerio.gui.server.external.utility;

public class RestCallConstant
{
  /**
   * The operation type of a data request.
   */
  public static final int dataOpType = 1;
  /**
   * The client and application id of a request made for no particular one.
   */
  public static final String defaultID = "-1";
}
