/*
 * Turns one resource id, given as text, into an NVResourceDTO built from the client's
 * nvresourcetable, reading each column by name. A bad id, a missing row and a failed query all end
 * in null, the last after a log entry, so callers cannot tell them apart.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.dto.NVResourceDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the resource timing entries that rumuseractiontable's value column names by id.
 */
public class NVResourceHar
{
  private static final String className = "NVResourceHar";

  /**
   * The entry of that id, or null when the id is not a number or has no entry.
   */
  public NVResourceDTO getResourceEntry(String id)
  {
    long resourceId;
    try
    {
      // Spaces around the id are trimmed, so " 3" finds resource 3, while "x" or "" returns null.
      // The id itself must not be null, as only NumberFormatException is caught.
      resourceId = Long.parseLong(id.trim());
    }
    catch (NumberFormatException e)
    {
      return null;
    }
    String query = "select name, starttime, duration, redirectstart, redirectend, domainlookupstart, domainlookupend, connectstart, connectend,"
        + " secureconnectionstart, requeststart, responsestart, responseend from nvresourcetable_" + Config.getClientId() + " where resourceid = ?";
    try (Connection con = DBConnectionManager.getConnection(); PreparedStatement pst = con.prepareStatement(query))
    {
      pst.setLong(1, resourceId);
      try (ResultSet rs = pst.executeQuery())
      {
        if (!rs.next())
          return null;
        NVResourceDTO entry = new NVResourceDTO();
        entry.name = rs.getString("name");
        // Every numeric column is read as a double, and a SQL NULL reads as 0.
        entry.startTime = rs.getDouble("starttime");
        entry.duration = rs.getDouble("duration");
        entry.redirectStart = rs.getDouble("redirectstart");
        entry.redirectEnd = rs.getDouble("redirectend");
        entry.domainLookupStart = rs.getDouble("domainlookupstart");
        entry.domainLookupEnd = rs.getDouble("domainlookupend");
        entry.connectStart = rs.getDouble("connectstart");
        entry.connectEnd = rs.getDouble("connectend");
        entry.secureConnectionStart = rs.getDouble("secureconnectionstart");
        entry.requestStart = rs.getDouble("requeststart");
        entry.responeStart = rs.getDouble("responsestart");
        entry.responseEnd = rs.getDouble("responseend");
        return entry;
      }
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "getResourceEntry", "", "", "Exception - ", e);
      return null;
    }
  }
}
