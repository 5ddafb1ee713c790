/*
 * Resolves names to ids and ids to names against the client's metadata tables, one query and one
 * connection per call, all through the shared lookup. Name-to-id calls answer -1 when nothing
 * matches, and id-to-name calls fall back to the id as text, so callers never get null. It also
 * keeps a report period as text plus its epoch milliseconds. setStartTime must come before
 * setStartTimeInMillis, and likewise for the end, because the millisecond setters parse the stored
 * text.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Looks up the names and ids of pages, channels, browsers, locations and connection types in the
 * client's metadata tables, and holds a report period given as MM/dd/yy HH:mm:ss text.
 */
public class NVReportQuery
{
  private static final String className = "NVReportQuery";
  private static final String TIME_FORMAT = "MM/dd/yy HH:mm:ss";

  private String startTime;
  private String endTime;
  private String lastActiveTime;
  private long startTimeInMillis;
  private long endTimeInMillis;

  /**
   * -1 when no page has that name.
   */
  public int getPageId(String pageName)
  {
    String id = lookup("nvpagemetadatatable", "pageid", "pagename", pageName);
    return id == null ? -1 : Integer.parseInt(id);
  }

  /**
   * -1 when no channel has that name.
   */
  public int getChannelId(String channelName)
  {
    String id = lookup("nvchannelmetadatatable", "channelid", "channelname", channelName);
    return id == null ? -1 : Integer.parseInt(id);
  }

  /**
   * The id itself when it has no name.
   */
  public String getBrowserName(int browserId)
  {
    String name = lookup("nvbrowsermetadatatable", "browsername", "browserid", browserId);
    return name == null ? String.valueOf(browserId) : name;
  }

  public String getLocationUsingLocationId(int locationId)
  {
    String name = lookup("nvlocationmetadatatable", "locationname", "locationid", locationId);
    return name == null ? String.valueOf(locationId) : name;
  }

  public String getConnectionTypeNameFromId(int connectionTypeId)
  {
    String name = lookup("nvconnectiontypemetadatatable", "connectiontypename", "connectiontypeid", connectionTypeId);
    return name == null ? String.valueOf(connectionTypeId) : name;
  }

  /**
   * The first column of the row whose key column holds the key, or null when there is none or the
   * query fails.
   */
  private static String lookup(String table, String column, String keyColumn, Object key)
  {
    // The table and column names are joined into the text; only the key is bound, by setObject, so
    // int and String keys both work.
    String query = "select " + column + " from " + table + "_" + Config.getClientId() + " where " + keyColumn + " = ?";
    try (Connection con = DBConnectionManager.getConnection(); PreparedStatement pst = con.prepareStatement(query))
    {
      pst.setObject(1, key);
      try (ResultSet rs = pst.executeQuery())
      {
        // When several rows match, the first the database returns wins. A failed query is logged
        // and then looks the same as a missing row.
        return rs.next() ? rs.getString(1) : null;
      }
    }
    catch (SQLException e)
    {
      Log.stackTraceLog(className, "lookup", "", "", "Exception - ", e);
      return null;
    }
  }

  public void setStartTime(String startTime)
  {
    this.startTime = startTime;
  }

  public void setEndTime(String endTime)
  {
    this.endTime = endTime;
  }

  public void setLastActiveTime(String lastActiveTime)
  {
    this.lastActiveTime = lastActiveTime;
  }

  public void setStartTimeInMillis()
  {
    // Reads the stored text with a two-digit year in the JVM default zone. Text that does not
    // match throws IllegalArgumentException, and the previous millisecond value is then kept.
    startTimeInMillis = ExecutionDateTime.convertFormattedDateToMilliscond(startTime, TIME_FORMAT, ExecutionDateTime.getSystemTimeZoneGMTOffset());
  }

  public void setEndTimeInMillis()
  {
    endTimeInMillis = ExecutionDateTime.convertFormattedDateToMilliscond(endTime, TIME_FORMAT, ExecutionDateTime.getSystemTimeZoneGMTOffset());
  }

  public long getStartTimeInMillis()
  {
    return startTimeInMillis;
  }

  public long getEndTimeInMillis()
  {
    return endTimeInMillis;
  }
}
