/*
 * Loads RUM page samples for a time window from the user action, session and page tables and turns
 * them into one RumAnalyzeDataDTO per session and page instance. The constructor stores the
 * filters and the window, and setFiltersInReportObj can re-derive the window through
 * NVReportQuery. getAnalyzeData builds the query with getAnalyzeDataQuery, wraps it with
 * NVQueryTable.getStnQuery and reads each row into a RumRawData. It then sorts the rows by ssid
 * and pi, merges rows of the same pair, joins their resource strings, and re-parses the resources
 * through getResourceDTOForPage.
 */
package com.dorrerio.rum.aaer;

import com.dorrerio.nv.db.NVQueryStrings;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.db.NVResourceHar;
import com.dorrerio.nv.dto.NVResourceDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.services.NVQueryTable;
import com.dorrerio.rum.components.RumAnalyzeDataDTO;
import com.dorrerio.rum.components.RumAnalyzeScriptFilter;
import com.dorrerio.rum.components.RumRawData;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * This class loads page data from the existing sql tables
 * and fills these data into the component list.
 */

public class RumAnalyzeDataService extends NVQueryStrings {

  static String RESOURCE_PARSER = "nvresourceaggregateparser";
  static String PAGE_PARSER = "nvpageaggregateparser";
  private NVReportQuery nvQueryObj = new NVReportQuery();

  int pageid = -1;
  int channelid = -1;
  String usersegment = "";
  /**
   * Window bounds in seconds: the query multiplies them by 1000 to compare with action timestamps,
   * and compares them directly with session and navigation start times.
   */
  long startTime = 0;
  long endTime = 0;
  static Connection con;
  String workPath = System.getProperty("NS_WDIR");
  /**
   * Comma-joined id lists filled by getAnalyzeDataQuery and kept on the instance between calls.
   */
  private String pageNameId = "";
  private String channelId = "";
  private RumAnalyzeScriptFilter filters;
  private int max_session_duration;

  public RumAnalyzeDataService(RumAnalyzeScriptFilter passedFilters, long startTime1, long endTime1) {
    this.startTime = startTime1;
    this.endTime = endTime1;
    this.filters = passedFilters;
  }

  /**
   * Formats both epoch-second values as MM/dd/yy HH:mm:ss at the system GMT offset and lets a
   * fresh NVReportQuery parse them back to milliseconds. It then stores the result less
   * Config.getCavEpochDiff() seconds, which moves startTime and endTime onto that shifted epoch.
   * The new NVReportQuery also serves the later page and channel id lookups.
   */
  public void setFiltersInReportObj(long start_time, long end_time) {
    nvQueryObj = new NVReportQuery();
    String startTime1 = ExecutionDateTime.convertDateTimeStampToFormattedString(start_time * 1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
    String endTime1 = ExecutionDateTime.convertDateTimeStampToFormattedString(end_time * 1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
    nvQueryObj.setStartTime(startTime1);
    nvQueryObj.setLastActiveTime("");
    nvQueryObj.setEndTime(endTime1);
    nvQueryObj.setStartTimeInMillis();
    nvQueryObj.setEndTimeInMillis();
    //Assigning startTime and endTime
    this.startTime = (nvQueryObj.getStartTimeInMillis() / 1000) - Config.getCavEpochDiff();
    this.endTime = (nvQueryObj.getEndTimeInMillis() / 1000) - Config.getCavEpochDiff();
  }


  public ArrayList<RumAnalyzeDataDTO> getAnalyzeData() throws IOException, SQLException {
    ArrayList<RumAnalyzeDataDTO> list = new ArrayList<RumAnalyzeDataDTO>();
    RumAnalyzeDataDTO r = null;
    con = DBConnectionManager.getConnection();
    // A local copy of the static connection, so the finally block closes the one this call opened
    // even if another call replaces con in the meantime.
    Connection connection = con;
    try {
      String tableList[] = {"rumuseractiontable", "rumsessiontable", "rumpagetable"};

      // Must come before the next line, since getAnalyzeDataQuery sets max_session_duration.
      String query = getAnalyzeDataQuery();
      // The window start is pulled back by max_session_duration; for example, startTime 10000 with
      // the default 7200 gives 2800.
      String selectwithUnionQuery = NVQueryTable.getStnQuery(query, (startTime - max_session_duration), endTime, tableList);
      Log.debugLog("RumAnalyzeDataService", "getAnalyzeData", "", "", "QUERY:" + selectwithUnionQuery);
      PreparedStatement pst = con.prepareStatement(selectwithUnionQuery);
      ResultSet rs = DBConnectionManager.executeQueryWithoutTimeout(con, pst);
      String value = null;
      if (rs.next()) {
        // Rewinds after the emptiness check so the loop also reads the first row; this relies on
        // the result set being scrollable.
        rs.beforeFirst();
        ArrayList<RumRawData> rawData = new ArrayList<>();
        RumRawData data = null;
        while (rs.next()) {
          data = new RumRawData();
          data.setConnectionType(rs.getInt("contype"));
          data.setLocationId(rs.getInt("locationid"));
          data.setPlatform(rs.getString("platform"));
          data.setBrowserId(rs.getInt("browserid"));
          data.setSsid(rs.getString("ssid"));
          data.setPi(rs.getString("pi"));
          data.setUnloadTime(rs.getLong("unloadtime"));
          data.setRedirectTime(rs.getLong("redirectionduration"));
          data.setCachelookuptime(rs.getLong("cachelookuptime"));
          data.setDnstime(rs.getLong("dnstime"));
          data.setConnectiontime(rs.getLong("connectiontime"));
          data.setSsl(rs.getLong("SecureConnectionTime"));
          // Column names map as they stand: wait time comes from InterestingPageFlag, download
          // from ResponseTime, DOM content loaded from TimeToDOMComplete and perceived render time
          // from FlowPathInstance. Columns of the left-joined page table that are SQL NULL read as
          // 0 through getLong.
          data.setWaitTime(rs.getLong("InterestingPageFlag"));
          data.setDownloadTime(rs.getLong("ResponseTime"));
          data.setDomContentLoaded(rs.getLong("TimeToDOMComplete"));
          data.setDomInteractive(rs.getLong("DomInteractiveTime"));
          data.setOnload(rs.getLong("TimeToLoad"));
          data.setDomtime(rs.getLong("domtime"));
          data.setLoadeventtime(rs.getLong("loadeventtime"));
          data.setValue(rs.getString("value"));
          data.percievedRenderTime = rs.getLong("FlowPathInstance");
          data.firstByteTime = rs.getLong("FirstByteTime");
          rawData.add(data);
        }
        value="";
        //sort the rawData according to ssid and pi.
        rawData = sortRawData(rawData);
        String pi = "";
        String ssid = "";
        String value1="";
        for (RumRawData rawData1: rawData) {
          // A new DTO starts when ssid or pi differs from the previous row, and its metrics come
          // only from this first row of the group.
          if(!(pi.equals(rawData1.getPi()) && ssid.equals(rawData1.getSsid()))) {
            r = new RumAnalyzeDataDTO();
            value1 = rawData1.getValue();
            r.setResources(getResourceDTOForPage(value1));
            value = value1;
            pi = rawData1.getPi();
            ssid = rawData1.getSsid();
            r.setBrowserid(rawData1.getBrowserId());
            r.setConnectionType(rawData1.getConnectionType());
            r.setLocationid(rawData1.getLocationId());
            r.setOs(rawData1.getPlatform());
            r.unload = rawData1.getUnloadTime();
            r.redirection = rawData1.getRedirectTime();
            r.appCache = rawData1.getCachelookuptime();
            r.dns = rawData1.getDnstime();
            r.tcp = rawData1.getConnectiontime();
            r.ssl = rawData1.getSsl();
            r.wait = rawData1.getWaitTime();
            r.download = rawData1.getDownloadTime();
            r.domInteractive = rawData1.getDomInteractive();
            r.domContentLoaded = rawData1.getDomContentLoaded();
            r.onload = rawData1.getOnload();
            r.domTime = rawData1.getDomtime();
            r.loadEventTime = rawData1.getLoadeventtime();
            r.perceivedRenderTime = rawData1.percievedRenderTime;
            r.firstByteTime = rawData1.firstByteTime;
            list.add(r);
          }else{
            // Later rows of the group only add resources. value collects every row's string
            // comma-joined, so "a" then "b" gives "a,b", and the whole string is re-parsed,
            // replacing r's resources with the full set.
            value1 = value = value + "," + rawData1.getValue();
            if ( r != null){
              r.setResources(getResourceDTOForPage(value1));
            }
          }
        }

      }else{
        // No rows gives null rather than an empty list.
        return null;
      }
      return list;
    } finally {
      // Closing this call's connection closes its statement and result set too.
      connection.close();
    }
  }

  /**
   * Sorts the given list in place by ssid, then pi, and returns it; a null ssid or pi makes
   * compareTo throw NullPointerException.
   */
  public ArrayList <RumRawData> sortRawData(ArrayList<RumRawData> rawData) {
    Comparator<RumRawData> compare = new Comparator<RumRawData>() {
      @Override
      public int compare(RumRawData rumRawData, RumRawData t1) {
        return rumRawData.getSsid().compareTo(t1.getSsid());
      }
    }.thenComparing(new Comparator<RumRawData>() {
      @Override
      public int compare(RumRawData rumRawData, RumRawData t1) {
        return rumRawData.getPi().compareTo(t1.getPi());
      }
    });
    rawData.sort(compare);
    return rawData;
  }

  /**
   * Each comma-separated entry is parsed by NVResourceHar.getResourceEntry, and entries giving
   * null are dropped, so "x,y,z" with one unparseable entry yields two resources.
   */
  public NVResourceDTO[] getResourceDTOForPage(String value) {
    String[] resources = value.split(",");
    ArrayList<NVResourceDTO> list = new ArrayList<>();
    NVResourceHar nvResourceHar = new NVResourceHar();
    for (int i = 0; i < resources.length; i++) {
      String resourceEntry = resources[i];
      NVResourceDTO nvResourceDTO = nvResourceHar.getResourceEntry(resourceEntry);
      if(nvResourceDTO != null){
        list.add(nvResourceDTO);
      }
    }
    return list.toArray(new NVResourceDTO[list.size()]);
  }

  public String  getAnalyzeDataQuery(){
    String pageFilter = "";
    String channelFilter = "";
    String clientId = Config.getClientId();
    max_session_duration = 7200; // seconds
    if (Config.getRumConfigValue("MAX_SESSION_DURATION") != null) {
      try {
        // A non-integer value throws and leaves the 7200 default in place.
        max_session_duration = Integer.parseInt(Config.getRumConfigValue("MAX_SESSION_DURATION"));
        Log.debugLog("RumAnalyzeDataService", "getAnalyzeDataQuery", "", "", "sessionvalue" + max_session_duration);
      } catch (Exception e) {
      }
    }
      // Names whose page id is -1 are skipped, and the rest are comma-joined, so ids 4 and 9
      // become "4,9".
      String pageNames[] = filters.pageName.split(",");
      for(int i = 0 ; i < pageNames.length ; i++ ){
        if(nvQueryObj.getPageId(pageNames[i]) != -1){
          if(pageNameId.equals("")){
            pageNameId = pageNameId + nvQueryObj.getPageId(pageNames[i]);
          }else{
            pageNameId = pageNameId + ",";
            pageNameId = pageNameId + nvQueryObj.getPageId(pageNames[i]);
          }
        }
      }

      String channels[] = filters.channel.split(",");
      for(int i = 0 ; i < channels.length ; i++ ){
        int id = nvQueryObj.getChannelId(channels[i]);
        if(id != -1){
          if(channelId.equals("")){
            channelId = channelId + id;
          }else{
            channelId = channelId + ",";
            channelId = channelId + id;
          }
        }
      }

    // Filters apply only when at least one id resolved, for example " and pageid in(4,9)"; page
    // ids filter both the action and the page subqueries.
    if(!pageNameId.equals("")){
      pageFilter =" and pageid in("+pageNameId +")";
    }
    if(!channelId.equals("")){
      channelFilter = " and channel in("+channelId +")";
    }
        // Takes at most 1000 action rows with eventtype -6 whose millisecond timestamp lies in the
        // window. Each row is joined to its session's attributes where the session started up to a
        // fixed 7200 seconds before startTime. The page row with the same sid and page instance is
        // then left-joined, so actions without a page row still appear.
        String query = "select * from (select * from (select inq1.*, inq2.* from (select sid as ssid, pageinstance as pi, value from rumuseractiontable_"+clientId+" where eventtype=-6 and timestamp>="+startTime*1000 +" and timestamp <="+endTime*1000+ pageFilter + " limit 1000) inq1 join lateral (select  contype,platform, browserid,locationid from rumsessiontable_" + clientId +"  where sessionstarttime>="+(startTime - 7200)+ " and sessionstarttime <"+ endTime+" and inq1.ssid = sid" + channelFilter +")inq2 on true)  inq1 left join lateral (select * from rumpagetable_" +clientId + " where navigationstarttime >="+startTime+" and navigationstarttime<="+endTime+" and inq1.ssid = sid and inq1.pi = pageinstance" + pageFilter+")inq2 on true)inq ";
    System.out.println(query);
    return query;
  }
}
