/*
 * Computes 85th-percentile timing baselines over a time window, one per page and one per resource
 * host, and keeps them as two JSON files under baselinePath. loadBaseline picks the window from
 * configuration and calls generateBaseline. generateBaseline writes the page file straight from
 * SQL percentiles, then feeds each resource row's id list through getResourceDTOForPage into
 * map_domain and reduces it with domain85Percentile. map_domain and numResourcePerPage live on the
 * instance and are never reset, so repeated runs on one object add to earlier samples and counts.
 * The modification methods read a file before rewriting it, so that file must already exist.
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

public class BaselineGeneration {

    private static final String className = "BaselineGeneration";

    /**
     * Used as a bare prefix to file names, so it must end with a separator. When NS_WDIR is unset,
     * getenv returns null and the path begins with "null/".
     */
    private String baselinePath = System.getenv("NS_WDIR") + "/webapps/sys/";

    /**
     * Maps each host name to every resource timing sample gathered by getResourceDTOForPage.
     * domain85Percentile reduces it, and nothing clears it between runs.
     */
    private Map<String, ArrayList<NVDomainBaselineDTO>> map_domain = new HashMap<String, ArrayList<NVDomainBaselineDTO>>();

    /**
     * Row fetch size hint, set on the resource query only; the page query runs without one.
     */
    private int QUERY_FETCH_SIZE = 1000;

    /**
     * Per-page cap on resource rows. The check is > before the increment, so a page id gets 1001
     * rows: the row passes while its counter reads 0 through 1000, and the row seen at 1001 is
     * skipped.
     */
    private int MAX_RESOURCE_PER_PAGE = 1000;

    /**
     * Length of numResourcePerPage. Page ids at or above it are never counted, so the cap does not
     * apply to them.
     */
    private static int MAX_PAGE_ID = 256;

    /**
     * Allocated on first use in generateBaseline and not reset afterwards, so a page that reached
     * the cap in one run stays capped in later runs on the same instance.
     */
    private int[] numResourcePerPage = null;

    public BaselineGeneration() {

    }

    /**
     * Lets a caller write and read the JSON files somewhere other than the NS_WDIR default; the
     * value is used exactly as given.
     */
    public BaselineGeneration(String baselinePath) {
        this.baselinePath = baselinePath;
    }

    /**
     * Reads nv.rum.auto_baseline. "off" returns, "daily" covers today 00:00:00 to 23:59:00, and
     * "weekly" runs from seven days back at 00:00:00 to today at 00:00:00. Any other value is only
     * logged. A null value throws NullPointerException at the switch.
     */
    public void loadBaseline() throws IOException, SQLException {

        // Dates are formatted in the JVM default time zone, so the day bounds below are local
        // midnights.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String currentDate = sdf.format(new Date());
        System.out.println(currentDate + " 00:00:00");
        // The value must match a case exactly, so "Daily" falls to the default branch.
        String operation = Config.getValue("nv.rum.auto_baseline");

        switch (operation) {

        case "off":
        {
            Log.debugLog(className, "loadBaseline", "", "", "AUTOMATE BASELINE IS DISABLED");
            System.out.println("AUTOMATE BASELINE IS DISABLED");
            return;
        }

        case "daily":
        {
            Log.debugLog(className, "loadBaseline", "", "", "DAILY");
            // The end bound is inclusive in the queries, so events after 23:59:00 on this day fall
            // outside the window.
            generateBaseline(toEpochMillis(sdf.format(new Date()) + " 00:00:00"), toEpochMillis(sdf.format(new Date()) + " 23:59:00"));
            break;
        }

        case "weekly":
        {

            Log.debugLog(className, "loadBaseline", "", "", "WEEKLY");
            Calendar c = Calendar.getInstance();
            // On 06/15 this gives 06/08, so the window spans the seven whole days before today.
            c.add(Calendar.DATE, -7);
            String previousDate = sdf.format(c.getTime());
            generateBaseline(toEpochMillis(previousDate + " 00:00:00"), toEpochMillis(sdf.format(new Date()) + " 00:00:00"));
            break;
        }

        default:
        {
            Log.debugLog(className, "loadBaseline", "", "", "NOT VALID OPERATION for AUTOMATE BASELINE:" + operation);
            System.out.println("NOT VALID OPERATION for AUTOMATE BASELINE" + operation);

        }
        }

    }

    /**
     * Epoch milliseconds, as generateBaseline takes them, of a MM/dd/yyyy HH:mm:ss time of the
     * system time zone.
     */
    static String toEpochMillis(String dateTime) {
        return String.valueOf(ExecutionDateTime.convertFormattedDateToMilliscond(dateTime, "MM/dd/yyyy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset()));
    }

    /**
     * Takes epoch milliseconds as decimal strings. Returns true only when the page query gave at
     * least one row and at least one resource row passed the page-id filters; a false result still
     * leaves both JSON files rewritten. The page file is written before the resource phase starts,
     * so an exception there leaves a new page file beside the old domain file.
     */
    public boolean generateBaseline(String startDateTime, String endDateTime) throws IOException, SQLException {

        System.out.println("INSIDE Generate Baseline");
        Log.debugLog(className, "generateBaseline", "", "", "INSIDE Generate Baseline");
        Log.debugLog(className, "generateBaseline", "", "", "Start Time" + startDateTime + "endTime" + endDateTime);
        boolean pageFlag = false;
        boolean resourceFlag = false;
        // The division drops milliseconds, so 1700000000999 becomes 1700000000 before the
        // Config.getCavEpochDiff shift. A non-numeric string throws NumberFormatException before
        // any connection is opened.
        long startTime = Long.parseLong(startDateTime) / 1000 - Config.getCavEpochDiff();
        long endTime = Long.parseLong(endDateTime) / 1000 - Config.getCavEpochDiff();
        System.out.println("startTime" + startTime + " endTime" + endTime);
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = DBConnectionManager.getConnection();

            String query = null;

            String[] tableName = new String[1];
            tableName[0] = "rumpagetable";
            String baselineQuery = getPageBaselineQuery(startTime, endTime);
            // What runs is the text NVQueryTable.getStnQuery returns for this SQL, window and
            // table name, not the SQL as built.
            query = NVQueryTable.getStnQuery(baselineQuery, startTime, endTime, tableName);
            System.out.println("TABLE STRUCTURED QUERY");
            Log.debugLog(className, "generateBaseline", "", "", "PAGE TABLE STRUCTURED QUERY");

            pstmt = conn.prepareStatement(query);

            ResultSet rs = DBConnectionManager.executeQueryWithoutTimeout(conn, pstmt);

            ObjectMapper mapper = new ObjectMapper();
            // Keyed by the page id read as text, the same key form baselinePageModification uses.
            // The query groups by page id and name, so one id with two names gives two rows and
            // the later row replaces the earlier one.
            Map<String, NVPageBaselineDTO> map = new HashMap<String, NVPageBaselineDTO>();
            while (rs.next()) {
                System.out.println("TRAVERSING PAGE BASELINE QUERY");
                Log.debugLog(className, "generateBaseline", "", "", "TRAVERSING PAGE BASELINE QUERY");
                NVPageBaselineDTO nvPageBaselineDTO = new NVPageBaselineDTO();
                // getLong returns 0 for SQL NULL, so a metric with no positive values in the
                // window is stored as 0. JDBC matches column labels without regard to case, which
                // lets "onLoad" find the "onload" alias.
                nvPageBaselineDTO.setFirst_content_full_paint(rs.getLong("first_content_full_paint"));
                nvPageBaselineDTO.setFirst_paint(rs.getLong("firstpaint"));
                nvPageBaselineDTO.setName(rs.getString(1));
                nvPageBaselineDTO.setOnLoad(rs.getLong("onLoad"));
                nvPageBaselineDTO.setPageid(rs.getInt(2));
                nvPageBaselineDTO.setPerceived_render_time(rs.getLong("perceived_render_time"));
                nvPageBaselineDTO.setRedirection_time(rs.getLong("redirection_time"));
                nvPageBaselineDTO.setTime_to_dom_content_loaded(rs.getLong("time_to_dom_content_loaded"));
                nvPageBaselineDTO.setTime_to_dom_interactive(rs.getLong("time_to_dom_interactive"));
                nvPageBaselineDTO.setTime_to_first_byte(rs.getLong("time_to_first_byte"));
                nvPageBaselineDTO.setTime_to_interactive(rs.getLong("time_to_interactive"));
                nvPageBaselineDTO.setWait(rs.getLong("wait"));
                map.put(rs.getString(2), nvPageBaselineDTO);
                pageFlag = true;
            }
            // Written even when no rows came back, giving "{}" and replacing any earlier page
            // baseline.
            String writeData = mapper.writeValueAsString(map);
            writeFile(writeData, "nv_page_baseline.json");

            String[] tableName1 = new String[1];
            tableName1[0] = "rumuseractiontable";
            // The user action table's timestamps are compared against the window scaled by 1000,
            // while getStnQuery still receives the unscaled seconds. Milliseconds dropped by the
            // division are not restored, so a start of 1000 becomes 1000000.
            String baselineQuery1 = getDomainBaselineQuery(startTime * 1000, endTime * 1000);
            query = NVQueryTable.getStnQuery(baselineQuery1, startTime, endTime, tableName1);
            System.out.println("TABLE STRUCTURED QUERY");
            Log.debugLog(className, "generateBaseline", "", "", "RESOURCE TABLE STRUCTURED QUERY");
            Log.debugLog(className, "generateBaseline", "", "", query);
            // Release the page query's statement, result set and connection before opening a new
            // connection
            pstmt.close();
            conn.close();
            conn = DBConnectionManager.getConnection();

            conn.setAutoCommit(false);

            pstmt = conn.prepareStatement(query);

            if(numResourcePerPage == null) {
                numResourcePerPage = new int[MAX_PAGE_ID];
                Arrays.fill(numResourcePerPage, 0);
            }

            pstmt.setFetchSize(QUERY_FETCH_SIZE);
            long cnt = 0;
            ResultSet rs1 = pstmt.executeQuery();

            while (rs1.next()) {

                // Progress is logged before the increment, so at rows 0, 1000, 2000 and so on,
                // counting skipped rows too.
                if(cnt % 1000 == 0) {
                    System.out.println("TRAVERSING RESOURCE BASELINE QUERY - " + cnt);
                    Log.debugLog(className, "generateBaseline", "", "", " TRAVERSING RESOURCE BASELINE QUERY - " + cnt);
                }

                ++cnt;

                // Column 1 is the page id and column 2 the comma-separated resource ids, in the
                // select order of getDomainBaselineQuery.
                int pageId = rs1.getInt(1);

                // Negative ids are dropped; they would also be out of range as an index into the
                // counter array.
                if(pageId < 0) {
                    continue;
                }

                // cap the number of resource rows processed per page
                if(pageId < MAX_PAGE_ID) {
                    if(numResourcePerPage[pageId] > MAX_RESOURCE_PER_PAGE) {
                        continue;
                    }

                    ++numResourcePerPage[pageId];
                }

                // The returned map is ignored because the samples land in map_domain itself. A
                // null value column makes split throw NullPointerException, which ends the whole
                // run.
                getResourceDTOForPage(rs1.getString(2));
                // Set for any row that got this far, even when none of its ids produced a sample.
                resourceFlag = true;
            }

            // Reduces every host sample gathered so far on this instance, including those from
            // earlier runs, not only this window's.
            Map<String, NVDomainBaselineDTO> res = domain85Percentile(map_domain);
            String respData = mapper.writeValueAsString(res);
            writeFile(respData, "nv_domain_baseline.json");

            Log.debugLog(className, "generateBaseline", "", "", "DATA FOR PAGE:" + pageFlag + " DATA FOR ESOURCE:" + resourceFlag);
            System.out.println(pageFlag + " " + resourceFlag);
            return pageFlag && resourceFlag;
        } finally {
            try {
                if (pstmt != null)
                    pstmt.close();
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
                Log.stackTraceLog(className, "generateBaseline", "", "", "Exception", e);
            }
        }
    }

    /**
     * For each host, copies each of the seven timing fields into its own array and takes the 85th
     * percentile with the commons-math default estimator, which interpolates between ranks and
     * clamps at the ends. For 10, 20, 30, 40 the position is 0.85 × 5 = 4.25, at or past the count
     * of 4, so the result is 40. Given map_domain, every list has at least one entry, since
     * getResourceDTOForPage creates a list only when adding to it.
     */
    public Map<String, NVDomainBaselineDTO> domain85Percentile(Map<String, ArrayList<NVDomainBaselineDTO>> domain_map) {

        Percentile percentile = new Percentile();
        Map<String, NVDomainBaselineDTO> map = new HashMap<String, NVDomainBaselineDTO>();
        for (Map.Entry<String, ArrayList<NVDomainBaselineDTO>> entry : domain_map.entrySet()) {
            String domainName = entry.getKey();
            ArrayList<NVDomainBaselineDTO> listDomainBaselineDTO = entry.getValue();
            ArrayList<Double> listConnection = new ArrayList<Double>();
            ArrayList<Double> listDns = new ArrayList<Double>();
            ArrayList<Double> listDuration = new ArrayList<Double>();
            ArrayList<Double> listRedirect = new ArrayList<Double>();
            ArrayList<Double> listSecure = new ArrayList<Double>();
            ArrayList<Double> listDownload = new ArrayList<Double>();
            ArrayList<Double> listWait = new ArrayList<Double>();
            for (NVDomainBaselineDTO domainObj : listDomainBaselineDTO) {
                listConnection.add(domainObj.getConnection_time());
                listDns.add(domainObj.getDns());
                listDuration.add(domainObj.getDuration());
                listRedirect.add(domainObj.getRedirect_time());
                listSecure.add(domainObj.getSecure_connection_time());
                listDownload.add(domainObj.getDownload());
                listWait.add(domainObj.getWait());
            }
            double connectionP85 = percentile.evaluate(listConnection.stream().mapToDouble(Double::doubleValue).toArray(), 85);
            double dnsP85 = percentile.evaluate(listDns.stream().mapToDouble(Double::doubleValue).toArray(), 85);
            double durationP85 = percentile.evaluate(listDuration.stream().mapToDouble(Double::doubleValue).toArray(), 85);
            double redirectP85 = percentile.evaluate(listRedirect.stream().mapToDouble(Double::doubleValue).toArray(), 85);
            double secureP85 = percentile.evaluate(listSecure.stream().mapToDouble(Double::doubleValue).toArray(), 85);
            double downloadP85 = percentile.evaluate(listDownload.stream().mapToDouble(Double::doubleValue).toArray(), 85);
            double waitP85 = percentile.evaluate(listWait.stream().mapToDouble(Double::doubleValue).toArray(), 85);
            NVDomainBaselineDTO nvDomain = new NVDomainBaselineDTO();
            nvDomain.setConnection_time(connectionP85);
            nvDomain.setDns(dnsP85);
            nvDomain.setDownload(downloadP85);
            nvDomain.setDuration(durationP85);
            nvDomain.setRedirect_time(redirectP85);
            nvDomain.setSecure_connection_time(secureP85);
            nvDomain.setWait(waitP85);
            nvDomain.setDomain_name(domainName);
            // Generated keys are host names taken from URLs; entries merged in by
            // baselineDomainModification keep whatever flag they carry.
            nvDomain.setRegex(false);
            map.put(domainName, nvDomain);

        }

        return map;
    }

    /**
     * Splits the ids on commas, looks each one up through NVResourceHar, takes the host of its
     * decoded name and appends a timing sample to that host's list in map_domain. The returned map
     * is map_domain itself, holding all samples gathered so far. A failure on one id is logged,
     * and the loop moves on to the next.
     */
    public Map<String, ArrayList<NVDomainBaselineDTO>> getResourceDTOForPage(String resourceIds) throws MalformedURLException {
        String[] resourceIdsArray = resourceIds.split(",");
        NVResourceHar resourceHarDB = new NVResourceHar();
        String url = "";
        for (int index = 0; index < resourceIdsArray.length; index++) {
            try {

                NVDomainBaselineDTO nvDomainBaselineDTO = new NVDomainBaselineDTO();
                NVResourceDTO nvResourceDTO = resourceHarDB.getResourceEntry(resourceIdsArray[index]);
                try {
                    // A null entry, or a name that does not decode to a URL with a known protocol,
                    // throws here, and the id is skipped without logging.
                    url = URLDecoder.decode(nvResourceDTO.getName());
                    url = (new URL(url)).getHost();
                } catch (Exception e) {
                    continue;
                }
                // Timings are filled when any one of the three start marks is non-zero, but the
                // sample is stored below only when all three are. A resource with
                // domainLookupStart 0 and connectStart 50 gets its fields set and is then dropped.
                if (nvResourceDTO.domainLookupStart != 0 || nvResourceDTO.connectStart != 0 || nvResourceDTO.requestStart != 0) {
                    // Each phase is end minus start; download runs from response start to response
                    // end, and wait from request start to response start.
                    nvDomainBaselineDTO.setConnection_time(nvResourceDTO.getConnectEnd() - nvResourceDTO.getConnectStart());
                    nvDomainBaselineDTO.setDns(nvResourceDTO.getDomainLookupEnd() - nvResourceDTO.getDomainLookupStart());
                    nvDomainBaselineDTO.setDomain_name(url);
                    nvDomainBaselineDTO.setDownload(nvResourceDTO.getResponseEnd() - nvResourceDTO.getResponeStart());
                    nvDomainBaselineDTO.setDuration(nvResourceDTO.getDuration());
                    nvDomainBaselineDTO.setRedirect_time(nvResourceDTO.getRedirectEnd() - nvResourceDTO.getRedirectStart());
                    nvDomainBaselineDTO.setSecure_connection_time(nvResourceDTO.connectEnd - nvResourceDTO.secureConnectionStart);
                    nvDomainBaselineDTO.setWait(nvResourceDTO.getResponeStart() - nvResourceDTO.getRequestStart());
                }
                if (nvResourceDTO != null && (nvResourceDTO.domainLookupStart != 0 && nvResourceDTO.connectStart != 0 && nvResourceDTO.requestStart != 0)) {
                    // An existing host list is appended to in place; a new host gets a one-element
                    // list.
                    if (map_domain.containsKey(url)) {
                        ArrayList<NVDomainBaselineDTO> resources = map_domain.get(url);
                        resources.add(nvDomainBaselineDTO);
                        map_domain.put(url, resources);

                    } else {
                        ArrayList<NVDomainBaselineDTO> resources = new ArrayList<NVDomainBaselineDTO>();
                        resources.add(nvDomainBaselineDTO);
                        map_domain.put(url, resources);
                    }
                }
            } catch (Exception e) {
                Log.stackTraceLog(className, "", "", "", "Exception - ", e);
            }
        }
        return map_domain;
    }

    public String getResourceName(String name) {

        String resourceName;
        int startIndex = 0;

        if (name.lastIndexOf("/") > -1) {
            startIndex = name.lastIndexOf("/") + 1;
        }

        resourceName = name.substring(startIndex);
        resourceName = resourceName.split("\\?")[0];
        return resourceName;
    }

    /**
     * Builds the page SQL by concatenating the client id and the bounds. For each metric, values
     * of zero or below become NULL, and percentile_disc(0.85) ignores them and returns an actual
     * value from the rest. For 0, 100, 200, 300 the set is 100, 200, 300, and the first value
     * whose cumulative share reaches 0.85 is 300. Bounds on navigationstarttime are inclusive, and
     * the join to the metadata table supplies pagename.
     */
    public String getPageBaselineQuery(Long startEpoch, Long endEpoch) {
        System.out.println("Inside getAnalyzeDataQuery");
        Log.debugLog(className, "getPageBaselineQuery", "", "", "getPageBaselineQuery called");
        String QUERY = "";

        String clientId = Config.getClientId();

        // The "wait" and "perceived_render_time" aliases read the interestingpageflag and
        // flowpathinstance columns. generateBaseline reads results by these aliases, so renaming
        // one means changing the matching getLong label.
        QUERY =
            "select pagename,a.pageid,percentile_disc(0.85) within group (order by case when timetoload>0 then timetoload else null end  ) as \"onload\",percentile_disc(0.85) within group (order by case when firstbytetime>0 then firstbytetime else null end )  as \"time_to_first_byte\",percentile_disc(0.85) within group (order by case when timetodomcomplete>0 then timetodomcomplete else null end ) as \"time_to_dom_content_loaded\",percentile_disc(0.85)  within group (order by case when dominteractivetime>0 then dominteractivetime else null end) as \"time_to_dom_interactive\",percentile_disc(0.85)  within group (order by case when interestingpageflag>0 then interestingpageflag else null end) as \"wait\",percentile_disc(0.85)  within group (order by case when timetointeractive>0 then timetointeractive else null end) as \"time_to_interactive\",percentile_disc(0.85)  within group (order by case when flowpathinstance>0 then flowpathinstance else null end) as \"perceived_render_time\",percentile_disc(0.85)  within group (order by case when firstpaint>0 then firstpaint else null end) as \"firstpaint\" ,percentile_disc(0.85)  within group (order by case when firstcontentpaint>0 then firstcontentpaint else null end) as \"first_content_full_paint\",percentile_disc(0.85)  within group (order by case when redirectionduration>0 then redirectionduration else null end) as \"redirection_time\" from rumpagetable_" +
            clientId + " a,nvpagemetadatatable_" + clientId + " b where  navigationstarttime >=" +
            startEpoch + " and navigationstarttime <=" + endEpoch + " and b.pageid=a.pageid group by a.pageid,pagename";

        System.out.println(QUERY);
        return QUERY;

    }

    /**
     * Selects page id and resource-id list for event type -6 rows whose timestamp lies in the
     * inclusive window; the caller passes bounds already scaled by 1000.
     */
    public String getDomainBaselineQuery(Long startEpoch, Long endEpoch) {

        String clientId = Config.getClientId();

        String QUERY =
            "select pageid, value from rumuseractiontable_" + clientId + " where timestamp>=" + startEpoch +
            " and timestamp<=" + endEpoch + " and eventtype=-6";

        return QUERY;

    }

    /**
     * FileWriter truncates and replaces the file, using the platform default charset. A failed
     * write propagates; a failed close is dropped without logging.
     */
    public void writeFile(String writeData, String filename) throws IOException {

        FileWriter fw = null;
        try {
            fw = new FileWriter(new File(baselinePath + filename));
            fw.write(writeData);
        } finally {
            if (fw != null)
                try {
                    fw.close();
                } catch (IOException e) {
                }
        }

    }

    /**
     * Reads the current domain file and puts each given entry under its domain_name, replacing a
     * stored entry of that name whole or adding a new one, then rewrites the file. A missing or
     * unparsable file throws before anything is written. Within the array, a later entry with the
     * same name wins.
     */
    public void baselineDomainModification(NVDomainBaselineDTO nvDomainBaselineDTO[]) throws IOException {
        String filename = baselinePath + "nv_domain_baseline.json";

        System.out.println("INSIDE baselineDomainModification Function, Class BaselineGeneration");
        Log.debugLog(className, "baselineDomainModification", "", "", "baselineDomainModification called");
        ObjectMapper mapper = new ObjectMapper();
        File fileName = new File(filename);
        Map<String, NVDomainBaselineDTO> map = mapper.readValue(fileName, new TypeReference<Map<String, NVDomainBaselineDTO>>() {
        });
        for (NVDomainBaselineDTO domainBaseline : nvDomainBaselineDTO) {
            String name = domainBaseline.getDomain_name();
            map.put(name, domainBaseline);

        }
        String json = mapper.writeValueAsString(map);
        FileWriter fw = null;
        try {
            fw = new FileWriter(new File(filename));
            fw.write(json);
        } finally {
            if (fw != null)
                try {
                    fw.close();
                } catch (IOException e) {
                    Log.stackTraceLog(className, "baselineDomainModification", "", "", "Exception", e);
                }
        }
    }

    /**
     * Same read, replace and rewrite cycle on the page file, keyed by the page id as text to match
     * the keys generateBaseline writes. A null page id throws NullPointerException before the file
     * is rewritten.
     */
    public void baselinePageModification(NVPageBaselineDTO nvPageBaselineDTO[]) throws IOException {
        String filename = baselinePath + "nv_page_baseline.json";
        Log.debugLog(className, "baselinePageModification", "", "", "baselinePageModification called");
        System.out.println("INSIDE baselinePageModification Function, Class BaselineGeneration");
        ObjectMapper mapper = new ObjectMapper();
        File fileName = new File(filename);
        Map<String, NVPageBaselineDTO> map = mapper.readValue(fileName, new TypeReference<Map<String, NVPageBaselineDTO>>() {
        });
        for (NVPageBaselineDTO domainBaseline : nvPageBaselineDTO) {
            String name = domainBaseline.getPageid().toString();
            map.put(name, domainBaseline);

        }
        String json = mapper.writeValueAsString(map);

        FileWriter fw = null;
        try {
            fw = new FileWriter(new File(filename));
            fw.write(json);
        } finally {
            if (fw != null)
                try {
                    fw.close();
                } catch (IOException e) {
                    Log.stackTraceLog(className, "baselinePageModification", "", "", "Exception", e);
                }
        }
    }

    /**
     * Reads from baselinePath, where generateBaseline and the modifications write. Returns "{}"
     * only when the file cannot be opened. Lines are joined without separators, which JSON
     * tolerates.
     */
    public String loadPageBaseline() {
        String pageBaselineFileName = "nv_page_baseline.json";
        StringBuilder sb = new StringBuilder();
        sb.append("{}");
        Stream<String> stream = null;

        try {
            stream = Files.lines(Paths.get(baselinePath + pageBaselineFileName));
            // An existing but empty file yields an empty string, not "{}".
            sb.setLength(0);

            stream.forEach((line) -> sb.append(line));
        } catch (IOException e) {
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        } finally {
            if (stream != null)
                stream.close();
        }
        return sb.toString();
    }

    /**
     * Same as loadPageBaseline for the domain file: "{}" when the file cannot be opened, otherwise
     * its lines joined, so an empty file gives "".
     */
    public String loadDomainBaseline() {
        String fileName = "nv_domain_baseline.json";
        StringBuilder sb = new StringBuilder();
        sb.append("{}");
        Stream<String> stream = null;

        try {
            stream = Files.lines(Paths.get(baselinePath + fileName));
            sb.setLength(0);

            stream.forEach((line) -> sb.append(line));
        } catch (IOException e) {
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        } finally {
            if (stream != null)
                stream.close();
        }
        return sb.toString();
    }

    /**
     * Runs loadBaseline once with the default NS_WDIR path, so the window comes from
     * nv.rum.auto_baseline.
     */
    public static void main(String[] args) throws IOException, SQLException {
        BaselineGeneration ba = new BaselineGeneration();
        ba.loadBaseline();
    }

}
