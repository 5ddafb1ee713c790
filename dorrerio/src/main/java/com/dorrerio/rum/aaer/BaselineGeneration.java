/*
 * Builds per-page and per-domain performance baselines from stored real-user monitoring data and
 * keeps them as two JSON files, nv_page_baseline.json and nv_domain_baseline.json, under
 * baselinePath. generateBaseline runs an SQL query that already yields 85th-percentile page
 * timings. It then streams resource-event rows, turns each comma-separated resource id into timing
 * samples grouped by host in map_domain, and reduces each host's samples to 85th percentiles with
 * domain85Percentile. loadBaseline picks the time window from configuration before calling
 * generateBaseline. The modification methods merge given entries into the existing files, and the
 * two load methods return a file's text.
 */
package com.dorrerio.rum.aaer;

import com.dorrerio.nv.db.NVResourceHar;
import com.dorrerio.nv.dto.NVDomainBaselineDTO;
import com.dorrerio.nv.dto.NVPageBaselineDTO;
import com.dorrerio.nv.dto.NVResourceDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.services.NVQueryTable;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.math3.stat.descriptive.rank.Percentile;

public class BaselineGeneration
{

    private static final String className = "BaselineGeneration";
    /**
     * Read from the NS_WDIR environment variable unless the one-argument constructor replaces it.
     * File names are appended with no separator, so a replacement path needs its own trailing
     * slash.
     */
    private String baselinePath = System.getenv("NS_WDIR") + "/webapps/sys/";
    /**
     * Maps each host name to every timing sample collected by getResourceDTOForPage. It lives as
     * long as the instance and is never cleared, so a second generateBaseline on the same object
     * also takes percentiles over the earlier run's samples.
     */
    private Map<String, ArrayList<NVDomainBaselineDTO>> map_domain = new HashMap();

    /**
     * Rows fetched per round trip, applied to the resource statement only.
     */
    private int QUERY_FETCH_SIZE = 1000;
    /**
     * Cap on resource-event rows accepted per page id. The count is checked before it is
     * incremented, so a page takes 1001 rows: counts 0 through 1000 pass, and the row that finds
     * 1001 is skipped.
     */
    private int MAX_RESOURCE_PER_PAGE = 1000;
    /**
     * Size of the per-page counter array. Rows with page ids of 256 or more are still accepted but
     * are never counted or capped.
     */
    private static int MAX_PAGE_ID = 256;

    /**
     * Allocated on the first generateBaseline call and kept afterwards, so counts carry over to
     * later calls on the same instance.
     */
    private int [] numResourcePerPage = null;

    public BaselineGeneration()
    {

    }

    /**
     * The path is used as a plain prefix, for example "./" from the command-line tool.
     */
    public BaselineGeneration(String baselinePath)
    {
        this.baselinePath = baselinePath;
    }

    /**
     * Chooses the window from the nv.rum.auto_baseline setting. A null setting makes the string
     * switch throw NullPointerException, and any value other than off, daily or weekly is only
     * logged.
     */
    public void loadBaseline() throws IOException, SQLException
    {
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        String date = df.format(new Date());
        System.out.println(date + " 00:00:00");
        String baselineGenerationProperty = Config.getValue("nv.rum.auto_baseline");

        switch (baselineGenerationProperty)
        {
            case "off":
            {
                Log.debugLog(className, "loadBaseline", "", "", "AUTOMATE BASELINE IS DISABLED");
                System.out.println("AUTOMATE BASELINE IS DISABLED");
                break;
            }
            case "daily":
            {
                Log.debugLog(className, "loadBaseline", "", "", "DAILY");
                // daily covers today from midnight to 23:59:00, so the last minute of the day is
                // left out.
                generateBaseline(df.format(new Date()) + " 00:00:00", df.format(new Date()) + " 23:59:00");
                break;
            }
            case "weekly":
            {
                Log.debugLog(className, "loadBaseline", "", "", "WEEKLY");
                Calendar cal = Calendar.getInstance();
                // weekly runs from midnight seven days back to midnight today. For example, run on
                // the 15th, the window is the 8th 00:00:00 to the 15th 00:00:00, so today's data
                // is excluded.
                cal.add(Calendar.DATE, -7);
                String startDate = df.format(cal.getTime());
                generateBaseline(startDate + " 00:00:00", df.format(new Date()) + " 00:00:00");
                break;
            }
            default:
            {
                Log.debugLog(className, "loadBaseline", "", "", "NOT VALID OPERATION for AUTOMATE BASELINE:" + baselineGenerationProperty);
                System.out.println("NOT VALID OPERATION for AUTOMATE BASELINE" + baselineGenerationProperty);
            }
        }
    }

    /*
     * Function to generate initial baseline files required to start with Auto Baseline Generation
     *
     */
    public boolean generateBaseline(String startTime, String endTime) throws IOException, SQLException
    {
        // Returns true only when the page query yields a row and at least one resource row passes
        // the page-id filters. Both JSON files are written either way, possibly as {}. SQL errors
        // propagate after the finally block closes what is open.
        System.out.println("INSIDE Generate Baseline");
        Log.debugLog(className, "generateBaseline", "", "", "INSIDE Generate Baseline");
        Log.debugLog(className, "generateBaseline", "", "", "Start Time" + startTime + "endTime" + endTime);

        boolean pageBaseline = false, resourceBaseline = false;
        // Both bounds become epoch seconds shifted by Config.getCavEpochDiff(), using the same
        // pattern and system GMT offset as the command-line tool's conversion.
        long cavStartTime = ExecutionDateTime.convertFormattedDateToMilliscond(startTime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset()) / 1000 - Config.getCavEpochDiff();
        long cavStopTime = ExecutionDateTime.convertFormattedDateToMilliscond(endTime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset()) / 1000 - Config.getCavEpochDiff();
        System.out.println("startTime" + cavStartTime + " " + "endTime" + cavStopTime);

        Connection con = null;
        PreparedStatement prepStmt = null;
        ResultSet rs = null;
        try
        {
            con = DBConnectionManager.getConnection();

            // ********************************* PAGE BASELINE *********************************
            String subQueries[] = new String[1];
            

            subQueries[0] = "rumpagetable";
            // getStnQuery receives the raw query, the window in seconds and the table name, and
            // returns the SQL that is actually run.
            String query = NVQueryTable.getStnQuery(getPageBaselineQuery(cavStartTime, cavStopTime), cavStartTime, cavStopTime, subQueries);
            System.out.println("TABLE STRUCTURED QUERY");
            Log.debugLog(className, "generateBaseline", "", "", "PAGE TABLE STRUCTURED QUERY");
            prepStmt = con.prepareStatement(query);
            rs = DBConnectionManager.executeQueryWithoutTimeout(con, prepStmt);
            ObjectMapper mapper = new ObjectMapper();
            Map<String, NVPageBaselineDTO> map = new HashMap();
            while (rs.next()) {
                System.out.println("TRAVERSING PAGE BASELINE QUERY");
                Log.debugLog(className, "generateBaseline", "", "","TRAVERSING PAGE BASELINE QUERY");
                NVPageBaselineDTO pageDTO = new NVPageBaselineDTO();
                // Column labels must match the aliases in getPageBaselineQuery, and JDBC matches
                // them without regard to case, so onLoad finds onload. A SQL NULL percentile,
                // which arises when every value in a group was zero or negative, reads back as 0.
                pageDTO.setFirst_content_full_paint(rs.getLong("first_content_full_paint"));
                pageDTO.setFirst_paint(rs.getLong("firstpaint"));
                // Columns 1 and 2 are pagename and pageid, by position.
                pageDTO.setName(rs.getString(1));
                pageDTO.setOnLoad(rs.getLong("onLoad"));
                pageDTO.setPageid(rs.getInt(2));
                pageDTO.setPerceived_render_time(rs.getLong("perceived_render_time"));
                pageDTO.setRedirection_time(rs.getLong("redirection_time"));
                pageDTO.setTime_to_dom_content_loaded(rs.getLong("time_to_dom_content_loaded"));
                pageDTO.setTime_to_dom_interactive(rs.getLong("time_to_dom_interactive"));
                pageDTO.setTime_to_first_byte(rs.getLong("time_to_first_byte"));
                pageDTO.setTime_to_interactive(rs.getLong("time_to_interactive"));
                pageDTO.setWait(rs.getLong("wait"));

                // creating HashMap<pageid,PageBaseline_DTO>
                map.put(rs.getString(2), pageDTO);
                pageBaseline = true;
            }
            // The map is keyed by page id as text, which is how
            // RumMetricCommonAnalyzingScript.loadBaseline looks pages up. One page id that appears
            // under several names keeps only the last row read.
            writeFile(mapper.writeValueAsString(map), "nv_page_baseline.json");
            // ******************************** RESOURCE BASELINE **********************************
            // HashMap<DomainName,ArrayList<NVDomainBaselineDTO>>
            String subQueries1[] = new String[1];

            subQueries1[0]="rumuseractiontable";
            // The domain query compares timestamps against the bounds times 1000, while
            // getStnQuery still gets the values in seconds.
            String query1 = NVQueryTable.getStnQuery(getDomainBaselineQuery((cavStartTime * 1000), (cavStopTime * 1000)), cavStartTime, cavStopTime, subQueries1);
            System.out.println("TABLE STRUCTURED QUERY");
            Log.debugLog(className, "generateBaseline", "", "", "RESOURCE TABLE STRUCTURED QUERY");
            Log.debugLog(className, "generateBaseline", "", "", query1);
            // Release the page query resources before opening a new connection
            prepStmt.close();
            con.close();
            con = DBConnectionManager.getConnection();
            // Autocommit is turned off before the fetch size is set. Some drivers, PostgreSQL's
            // among them, fetch in batches only inside a transaction and otherwise load the whole
            // result at once.
            con.setAutoCommit(false);

            prepStmt = con.prepareStatement(query1);

            if(numResourcePerPage == null)
            {
                numResourcePerPage = new int[MAX_PAGE_ID];
                Arrays.fill(numResourcePerPage, 0);
            }
            prepStmt.setFetchSize(QUERY_FETCH_SIZE);
            long rcount = 0;
            rs = prepStmt.executeQuery();
            while (rs.next())
            {
                // Progress is logged every 1000 rows, counting rows before any filtering.
                if(rcount % 1000 == 0)
                {
                    System.out.println("TRAVERSING RESOURCE BASELINE QUERY - " + rcount);
                    Log.debugLog(className, "generateBaseline", "", "", " TRAVERSING RESOURCE BASELINE QUERY - " + rcount);
                }

                rcount = rcount + 1;
                int pageid = rs.getInt(1);
                // Rows with a negative page id are skipped before they are counted.
                if(pageid < 0)
                {
                    continue;
                }

                if(pageid < MAX_PAGE_ID)
                {
                    if(numResourcePerPage[pageid] > MAX_RESOURCE_PER_PAGE)
                    {
                        continue;
                    }
                    numResourcePerPage[pageid] = numResourcePerPage[pageid]+1;
                }

                // Column 2 holds comma-separated resource ids. The call adds to map_domain, so its
                // return value is not needed here. resourceBaseline turns true even if none of the
                // ids yields a sample.
                getResourceDTOForPage(rs.getString(2));
                resourceBaseline = true;
            }

            //Creating 85th percentile
            Map<String, NVDomainBaselineDTO> baselineMD = domain85Percentile(map_domain);
            // Hosts with no accepted sample are absent from map_domain, so they get no entry in
            // the file.
            writeFile(mapper.writeValueAsString(baselineMD), "nv_domain_baseline.json");
            Log.debugLog(className, "generateBaseline", "", "", "DATA FOR PAGE:" + pageBaseline + " DATA FOR ESOURCE:" + resourceBaseline);

            System.out.println(pageBaseline + " " + resourceBaseline);
            return pageBaseline && resourceBaseline;
        } finally
        {
            // Closing an already closed statement is a no-op under JDBC, and closing a statement
            // also closes its result set.
            try
            {
                if (prepStmt != null)
                {
                    prepStmt.close();
                }
                if (con != null)
                {
                    con.close();
                }
            } catch (SQLException exception)
            {
                Log.stackTraceLog(className, "generateBaseline", "", "", "Exception", exception);
            }
        }
    }

    /**
     * For every host, each of the seven timings is reduced to its own 85th percentile, so one
     * output entry's fields can come from different samples. Percentile() with default settings
     * interpolates: for ten samples 1 through 10 the position is 0.85 × 11 = 9.35, giving 9 + 0.35
     * × (10 − 9) = 9.35, and a single sample returns itself. Lists are never empty here because a
     * host enters map_domain only together with a sample.
     */
    public Map<String, NVDomainBaselineDTO> domain85Percentile(Map<String, ArrayList<NVDomainBaselineDTO>> map_domain)
    {
        Percentile obj = new Percentile();
        Map<String, NVDomainBaselineDTO> baselineMD = new HashMap();
        NVDomainBaselineDTO baselineDTO = null;

        for (Map.Entry<String, ArrayList<NVDomainBaselineDTO>> entry : map_domain.entrySet())
        {
            String key = entry.getKey();
            ArrayList<NVDomainBaselineDTO> domainArray = entry.getValue();
            ArrayList<Double> connectArray = new ArrayList();
            ArrayList<Double> dnsArray = new ArrayList();
            ArrayList<Double> durArray = new ArrayList();
            ArrayList<Double> redirectArray = new ArrayList();
            ArrayList<Double> secureArray = new ArrayList();
            ArrayList<Double> downloadArray = new ArrayList();
            ArrayList<Double> waitArray = new ArrayList();
            for (NVDomainBaselineDTO DTO : domainArray)
            {
                connectArray.add(DTO.getConnection_time());
                dnsArray.add(DTO.getDns());
                durArray.add(DTO.getDuration());
                redirectArray.add(DTO.getRedirect_time());
                secureArray.add(DTO.getSecure_connection_time());
                downloadArray.add(DTO.getDownload());
                waitArray.add(DTO.getWait());
            }
            double conTime_85 = obj.evaluate(connectArray.stream().mapToDouble(Double::doubleValue).toArray(), 85);
            double dnsTime_85 = obj.evaluate(dnsArray.stream().mapToDouble(Double::doubleValue).toArray(), 85);
            double duration_85 = obj.evaluate(durArray.stream().mapToDouble(Double::doubleValue).toArray(), 85);
            double redirectTime_85 = obj.evaluate(redirectArray.stream().mapToDouble(Double::doubleValue).toArray(), 85);
            double secureTime_85 = obj.evaluate(secureArray.stream().mapToDouble(Double::doubleValue).toArray(), 85);
            double downloadTime_85 = obj.evaluate(downloadArray.stream().mapToDouble(Double::doubleValue).toArray(), 85);
            double waitTime_85 = obj.evaluate(waitArray.stream().mapToDouble(Double::doubleValue).toArray(), 85);

            baselineDTO = new NVDomainBaselineDTO();
            baselineDTO.setConnection_time(conTime_85);
            baselineDTO.setDns(dnsTime_85);
            baselineDTO.setDownload(downloadTime_85);
            baselineDTO.setDuration(duration_85);
            baselineDTO.setRedirect_time(redirectTime_85);
            baselineDTO.setSecure_connection_time(secureTime_85);
            baselineDTO.setWait(waitTime_85);
            baselineDTO.setDomain_name(key);
            // Generated entries are exact host names, never patterns.
            baselineDTO.setRegex(false);
            baselineMD.put(key, baselineDTO);
        }

        return baselineMD;
    }

    /**
     * Each id is handled on its own, and a failure on one id is logged by the outer catch while
     * the loop moves on. The returned map is map_domain itself.
     */
    public Map<String, ArrayList<NVDomainBaselineDTO>> getResourceDTOForPage(String resourceIds) throws MalformedURLException
    {

        // split the comma-separated resource ids
        String resourceId[] = resourceIds.split(",");
        // resolves resource entries by id
        NVResourceHar resourceHAR = new NVResourceHar();

        for (int i = 0; i < resourceId.length; i++)
        {
            try
            {
                URL url;

                NVDomainBaselineDTO domainBaseline = new NVDomainBaselineDTO();
                NVResourceDTO nvResourceDTO = resourceHAR.getResourceEntry(resourceId[i]);
                String decodeurl = "", domain = "";
                try
                {
                    // A null entry, an undecodable name or a name that is not an absolute URL
                    // lands in this catch and skips the id without logging. URLDecoder.decode
                    // without a charset uses the platform default.
                    decodeurl = URLDecoder.decode(nvResourceDTO.getName());
                    url = new URL(decodeurl);
                    domain = url.getHost();
                } catch (Exception e)
                {
                   continue;
                }

                // Timings are derived unless all three start marks are zero.
                if(!(nvResourceDTO.domainLookupStart == 0 && nvResourceDTO.connectStart == 0 && nvResourceDTO.requestStart == 0))
                {
                    // Each timing is an end mark minus a start mark of the same entry. For
                    // example, requestStart 120 and responseStart 300 give a wait of 180.
                    domainBaseline.setConnection_time(nvResourceDTO.getConnectEnd() - nvResourceDTO.getConnectStart());
                    domainBaseline.setDns(nvResourceDTO.getDomainLookupEnd() - nvResourceDTO.getDomainLookupStart());
                    domainBaseline.setDomain_name(domain);
                    domainBaseline.setDownload(nvResourceDTO.getResponseEnd() - nvResourceDTO.getResponeStart());
                    domainBaseline.setDuration(nvResourceDTO.getDuration());
                    domainBaseline.setRedirect_time(nvResourceDTO.getRedirectEnd() - nvResourceDTO.getRedirectStart());
                    // Secure connection time runs from secureConnectionStart to connectEnd.
                    domainBaseline.setSecure_connection_time(nvResourceDTO.connectEnd - nvResourceDTO.secureConnectionStart);
                    domainBaseline.setWait(nvResourceDTO.getResponeStart() - nvResourceDTO.getRequestStart());
                }

                // A sample is kept only when all three start marks are nonzero, which is stricter
                // than the test above. An entry with a zero domainLookupStart but a nonzero
                // connectStart gets its timings filled but is dropped here.
                if ((nvResourceDTO != null) && (nvResourceDTO.domainLookupStart != 0 && nvResourceDTO.connectStart != 0 && nvResourceDTO.requestStart != 0))
                {
                    // Add it to map_domain<domain_name,NVDomainBaselineDTO list>
                    if (map_domain.containsKey(domain))
                    {
                        ArrayList<NVDomainBaselineDTO> DTOs = map_domain.get(domain);
                        DTOs.add(domainBaseline);
                        map_domain.put(domain, DTOs);
                    } else
                    {
                        ArrayList<NVDomainBaselineDTO> DTOs = new ArrayList();
                        DTOs.add(domainBaseline);
                        map_domain.put(domain, DTOs);
                    }
                }

            } catch (Exception e)
            {
                Log.stackTraceLog(className, "", "", "", "Exception - ", e);
            }
        }

        // Return map_domain
        return map_domain;
    }

    public String getResourceName(String url_string)
    {
        String pattern = "/";
        int startIdx = 0;
        if (url_string.lastIndexOf(pattern) > -1)
        {
            startIdx = url_string.lastIndexOf(pattern) + 1;

        }
        return url_string.substring(startIdx).split("\\?")[0];
    }

    /**
     * Returns one row per page id and name, with the 85th percentile of each timing over
     * navigations in the window, bounds inclusive. Each CASE turns zero and negative values into
     * NULL, which percentile_disc ignores. percentile_disc picks an actual stored value rather
     * than interpolating. The client id selects the per-client table pair.
     */
    public String getPageBaselineQuery(Long startTime, Long endTime)
    {
        System.out.println("Inside getAnalyzeDataQuery");
        Log.debugLog(className, "getPageBaselineQuery", "", "", "getPageBaselineQuery called");
        String clientId = Config.getClientId();
        String withQuery = "select pagename,a.pageid,percentile_disc(0.85) within group (order by case when timetoload>0 then timetoload else null end  ) as \"onload\",percentile_disc(0.85) within group (order by case when firstbytetime>0 then firstbytetime else null end )  as \"time_to_first_byte\",percentile_disc(0.85) within group (order by case when timetodomcomplete>0 then timetodomcomplete else null end ) as \"time_to_dom_content_loaded\",percentile_disc(0.85)  within group (order by case when dominteractivetime>0 then dominteractivetime else null end) as \"time_to_dom_interactive\",percentile_disc(0.85)  within group (order by case when interestingpageflag>0 then interestingpageflag else null end) as \"wait\",percentile_disc(0.85)  within group (order by case when timetointeractive>0 then timetointeractive else null end) as \"time_to_interactive\",percentile_disc(0.85)  within group (order by case when flowpathinstance>0 then flowpathinstance else null end) as \"perceived_render_time\",percentile_disc(0.85)  within group (order by case when firstpaint>0 then firstpaint else null end) as \"firstpaint\" ,percentile_disc(0.85)  within group (order by case when firstcontentpaint>0 then firstcontentpaint else null end) as \"first_content_full_paint\",percentile_disc(0.85)  within group (order by case when redirectionduration>0 then redirectionduration else null end) as \"redirection_time\" from rumpagetable_"+clientId+" a,nvpagemetadatatable_"+clientId+" b where  navigationstarttime >="+startTime+" and navigationstarttime <="+endTime+" and b.pageid=a.pageid group by a.pageid,pagename";

        System.out.println(withQuery);
        return withQuery;
    }

    /**
     * Selects pageid then value, the column order generateBaseline reads by position, for events
     * of type -6 within the inclusive window.
     */
    public String getDomainBaselineQuery(Long startTime, Long endTime)
    {
        String clientId = Config.getClientId();
        String SQL = "select pageid, value from rumuseractiontable_" + clientId + " where timestamp>=" + startTime + " and timestamp<=" + endTime + " and eventtype=-6";
        return SQL;
    }
    
    /**
     * Replaces the whole file at baselinePath plus filename. Write errors propagate, while a
     * failure on close is ignored.
     */
    public void writeFile(String data, String filename) throws IOException
    {
        FileWriter fw = null;
        try
        {
            fw = new FileWriter(new File(baselinePath + filename));
            fw.write(data);
        }
        finally
        {
            if(fw != null){try { fw.close(); } catch(IOException ignore){}}
        }
    }

    /**
     * The existing domain file must be readable JSON, otherwise the IOException propagates and
     * nothing is written. Each given entry replaces or adds the entry under its domain name, and
     * with duplicate names in the array the last one wins. The merged map is then written back
     * over the file.
     */
    public void baselineDomainModification(NVDomainBaselineDTO[] baseline) throws IOException
    {
        String autoBaseline = baselinePath + "nv_domain_baseline.json";
        System.out.println("INSIDE baselineDomainModification Function, Class BaselineGeneration");
        Log.debugLog(className, "baselineDomainModification", "", "", "baselineDomainModification called");

        ObjectMapper mapper = new ObjectMapper();
        
        Map<String, NVDomainBaselineDTO> userMap = mapper.readValue(new File(autoBaseline), new TypeReference<Map<String, NVDomainBaselineDTO>>(){});

        for (NVDomainBaselineDTO baseline1 : baseline)
        {
            userMap.put(baseline1.getDomain_name(), baseline1);
        }

        String json = mapper.writeValueAsString(userMap);
        FileWriter fw = null;
        try
        {
            fw = new FileWriter(new File(autoBaseline));
            fw.write(json);
        } finally
        {
            if (fw != null)
            {
                try
                {
                    fw.close();
                } catch (IOException ex)
                {
                    Log.stackTraceLog(className, "baselineDomainModification", "", "", "Exception", ex);
                }
            }
        }
    }

    /**
     * Same merge as baselineDomainModification, keyed by the page id's text form so it matches the
     * keys generateBaseline writes. A null page id throws NullPointerException.
     */
    public void baselinePageModification(NVPageBaselineDTO[] baseline) throws IOException
    {
        String autoBaseline = baselinePath + "nv_page_baseline.json";
        Log.debugLog(className, "baselinePageModification", "", "", "baselinePageModification called");
        System.out.println("INSIDE baselinePageModification Function, Class BaselineGeneration");

        ObjectMapper mapper = new ObjectMapper();
        
        Map<String, NVPageBaselineDTO> userMap = mapper.readValue(new File(autoBaseline), new TypeReference<Map<String, NVPageBaselineDTO>>(){});

        for (NVPageBaselineDTO baseline1 : baseline)
        {
            userMap.put(baseline1.getPageid().toString(), baseline1);
        }

        String json = mapper.writeValueAsString(userMap);
        FileWriter fw = null;
        try
        {
            fw = new FileWriter(new File(autoBaseline));
            fw.write(json);
        } finally
        {
            if (fw != null)
            {
                try
                {
                    fw.close();
                } catch (IOException ex)
                {
                    Log.stackTraceLog(className, "baselinePageModification", "", "", "Exception", ex);
                }
            }
        }
    }

    /**
     * Returns the page file's text with its lines joined without separators, or {} if the file
     * cannot be opened.
     */
    public String loadPageBaseline()
    {
        String filename = "nv_page_baseline.json";
        StringBuilder contents = new StringBuilder();
        Stream<String> lines = null;
        contents.append("{}");
        try{lines = Files.lines(Paths.get(baselinePath+filename));

                // The default is cleared only after the file has opened, so a missing file still
                // returns {}.
                contents.setLength(0);
                lines.forEach(line -> contents.append(line));
        }catch(IOException e){	Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        }finally{
                if (lines != null){
                    lines.close();
                }
        }
        return contents.toString();
    }

    /**
     * Same as loadPageBaseline, for the domain file.
     */
    public String loadDomainBaseline()
    {
        String filename = "nv_domain_baseline.json";
        StringBuilder contents = new StringBuilder();
        Stream<String> lines = null;
        contents.append("{}");
        try{lines = Files.lines(Paths.get(baselinePath+filename));

                contents.setLength(0);
                lines.forEach(line -> contents.append(line));
        }catch(IOException e){	Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        }finally{
                if (lines != null){
                    lines.close();
                }
        }
        return contents.toString();
    }
    /**
     * Runs the configured schedule with the default path built from NS_WDIR.
     */
    public static void main(String[] args) throws IOException, SQLException{


        BaselineGeneration f = new BaselineGeneration();
        f.loadBaseline();
    }

}
