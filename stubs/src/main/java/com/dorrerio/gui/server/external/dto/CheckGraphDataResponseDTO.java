/*
 * Stand-in for a class of the GUI server, which is not part of this program: only the members that
 * RCAPeakDurationTSDB uses.
 */
package com.dorrerio.gui.server.external.dto;

public class CheckGraphDataResponseDTO
{
  private String errorMsg;

  public void setErrorMsg(String errorMsg)
  {
    this.errorMsg = errorMsg;
  }
}
