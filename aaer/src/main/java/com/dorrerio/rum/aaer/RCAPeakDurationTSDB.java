/*
 * Finds the busiest stretch of one page's metric within a time range and returns it as JSON. The
 * constructor loads the test run number and stores the channel, page, metric and range.
 * peakDuration then builds a query DTO, and getCompleteWindow fetches the series through the TSDB
 * adapter and turns each nonzero sample into a Data record holding running totals. getPeakDuration
 * slides a window over those records and hands qualifying spans to processPeak, which keys each
 * span by its count-weighted average; a sample too heavy for any window triggers a fresh fetch
 * over its own interval. The largest key becomes the answer.
 */
package com.dorrerio.rum.aaer;

import com.dorrerio.gui.server.external.dto.CheckGraphDataResponseDTO;
import com.dorrerio.gui.server.external.utility.RestCallConstant;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.tsdb.adapter.TSDBAdapter;
import com.dorrerio.tsdb.dto.common.Duration;
import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.Cctx;
import com.dorrerio.tsdb.dto.data.DataContext;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.DataResponseDTO;
import com.dorrerio.tsdb.dto.data.GraphContext;
import com.dorrerio.tsdb.dto.data.ResponseMetricData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RCAPeakDurationTSDB {
   
  private String className = "RCAPeakDurationTSDB";
  
  
  /**
   * Range of the whole query; getCompleteWindow also receives narrower ranges as arguments for its
   * recursive fetches.
   */
  private long startTime, endTime;
  /**
   * Kept when nde.testRunNum cannot be parsed, because setTestRunNumber only assigns after a
   * successful parse.
   */
  private int testRun = 10000;
  private String channel = "",  page = "";
  private String metricName = "";
  private int debugLevel = Log.getDebugLevel();
  private Gson gson = null;
  
  /**
   * Carried between requests: getPageTSDBGraphData overwrites it only when the DTO's viewBy is not
   * -1, otherwise the last value, starting at 0, is sent.
   */
  int viewBy = 0;
  
  /**
   * Joined with the range as SPECIFIED_<start>_<end> to form each request's preset.
   */
  private String preset = "SPECIFIED", presetSeprator = "_";
  
  private String dateFormat = "MM/dd/yyyy HH:mm:ss";
  
  /**
   * Sample spacing in seconds from the latest response; each sample spans frequency*1000 of time,
   * and 60 stops further refinement in getPeakDuration.
   */
  private int frequency;
  
  private static String status;
  
  public RCAPeakDurationTSDB()
  {
    gson = new Gson();
  }
  
  /**
   * Stores the query only after the test run number loads; on failure it returns early, leaving
   * channel, page and metric empty and both times zero.
   */
  public RCAPeakDurationTSDB(String channel, String page, String metricName, Long startTime, Long endTime){
    
    try
    {   
      if(gson == null)
        gson = new Gson();
      
      if(debugLevel>0) Log.debugLogAlways(className,"RCAPeakDurationTSDB:Constructor" , "", "", "Method Called, channel = " + channel + ",page " + page + ",metricName" + metricName +", startTime = "+ startTime + ", endTime =" + endTime );

      if(!setTestRunNumber()) {
        Log.errorLog(className, "RCAPeakDurationTSDB:Constructor","","", "Error in getting the test run number from Config file");
        return;
      }
      
      this.startTime  = startTime;
      this.endTime = endTime;
      this.channel = channel;
      this.page = page;
      this.metricName = metricName;
      
    }catch(Exception e){
      Log.stackTraceLog(className,"FormTSDBDataStat:constructor" , "", "", "Exception - ", e);
    }
  }
  /*
   * method is used to get test run number.
   */
  
  private boolean setTestRunNumber() {
    
    try
    {
      if(debugLevel>0) Log.debugLogAlways(className,"setTestRunNumber" , "", "", "Method called");
      testRun = Integer.parseInt(Config.getValue("nde.testRunNum")); // Used to set Test Run
      if(debugLevel>0) Log.debugLogAlways(className,"setTestRunNumber" , "", "", "Method called , testRun = "+ testRun);
      return true;
    }catch(Exception e){
      Log.stackTraceLog(className,"setTestRunNumber" , "", "", "Exception -", e);
      return false;
    }
  }
  
  /**
   * Returns JSON with startTime, endTime and peakValue of the window with the largest key. An
   * empty window map makes Collections.max throw, and any exception leaves the object empty, so
   * the caller receives {}.
   */
  public String peakDuration()
  {
    Log.debugLogAlways(className,"createFunnelDataDTO", "", "", "Method Called." );
    JsonObject jo = new JsonObject();
    
    try
    {   
      TSDBGraphDataDTO graphDTO = setFilterDTO(); //Setting all parameter in graph dto to get graph data
      Log.debugLogAlways(className, "", "peakDuration", "", "Request:"+gson.toJson(graphDTO));

      Map<Double,Window> windowDuration= getCompleteWindow(graphDTO, startTime, endTime);
      //perform max operation to get the peak duration 
      double maxLoad = Collections.max(windowDuration.keySet());
      jo.addProperty("startTime", windowDuration.get(maxLoad).getStartTime());
      jo.addProperty("endTime", windowDuration.get(maxLoad).getEndTime());
      jo.addProperty("peakValue", maxLoad);
      
      
      Log.debugLogAlways(className, "", "peakDuration", "", "RESPONSE" +jo.toString());
      
    }
    catch(Exception e){
      Log.stackTraceLog(className,"peakDuration" , "", "", "Exception - " , e);
    }

    return jo.toString();
  }
  
  /**
   * Returns null if any step throws, such as a non-numeric tsdb.nv.freq; a null DTO then makes the
   * fetch return null and the final result empty.
   */
  private TSDBGraphDataDTO setFilterDTO(){
   
    Log.debugLogAlways(className,"setFilterDTO", "", "", "Method Called." );
    TSDBGraphDataDTO graphFilterDTO = null;
    try
    {
      graphFilterDTO = new TSDBGraphDataDTO();
      graphFilterDTO.setTestRun(testRun);
      graphFilterDTO.setStartTime(startTime);
      graphFilterDTO.setEndTime(endTime);
  
      graphFilterDTO.setMeasureList(setMeasureDTO());
      graphFilterDTO.setSubjectList(setSubjectDTO());

      String viewFrequency = Config.getValue("tsdb.nv.freq");

      // A missing or empty frequency setting becomes 0.
      if (viewFrequency == null || viewFrequency.equals(""))
      {
        viewFrequency = "0";
      }  

      Log.debugLogAlways(className, "setFilterDTO", "", "", "view by"+viewFrequency);
      graphFilterDTO.setViewBy(Integer.parseInt(viewFrequency));
      graphFilterDTO.setCctx(new Cctx());
      graphFilterDTO.setDerivedFormula("AVG");
    }
    catch(Exception e){
      Log.stackTraceLog(className,"setFilterDTO" , "", "", "Exception - " , e);
      graphFilterDTO = null;
    }
   
    //return request object to calling method 
    return graphFilterDTO;
  }
  
  /**
   * Builds a single subject that filters on the Channel and Page tags, both with mode 1.
   */
  private ArrayList<SubjectContext> setSubjectDTO(){
    Log.debugLogAlways(className,"setSubjectDTO" , "", "", "method called" );
    ArrayList<SubjectContext> subjectContextList = new ArrayList<SubjectContext>();
    
    try
    {
      SubjectContext subjectContext = new SubjectContext();
      List<SubjectTags> subjectTagsList = new ArrayList<SubjectTags>(); 

      // Setting channel
      SubjectTags subjectTags = new SubjectTags();
      subjectTags.setKey("Channel");
      subjectTags.setValue(channel);
      subjectTags.setMode((short) 1);
      subjectTagsList.add(subjectTags);

      subjectTags = new SubjectTags();
      subjectTags.setKey("Page");
      subjectTags.setValue(page);
      subjectTags.setMode((short) 1);
      subjectTagsList.add(subjectTags);

      subjectContext.setTags(subjectTagsList);

      subjectContextList.add(subjectContext);
    }catch(Exception e) {
      Log.stackTraceLog(className, "setSubjectDTO", "", "", "Exception", e);
    }
   
    Log.debugLogAlways(className,"setSubjectDTO" , "", "", "subjectContextList." + gson.toJson(subjectContextList));

    return subjectContextList;
  }
  
  /**
   * Builds one measure from the fixed group PageStats By Page (id 10213) plus the metric id and
   * name looked up from metricName in upper case. If the lookup throws, the list comes back empty,
   * and the fetch later fails and returns null.
   */
  private ArrayList<MeasureCtx> setMeasureDTO(){

    ArrayList<MeasureCtx> measureCtxList = new ArrayList<MeasureCtx>();

    try {
      String mgType = "NA";
      int mgTypeId = -1;
      int showTogether=0;
      String mg="PageStats By Page";
      int mgId=10213;
      int metricId = MetricName.valueOf(metricName.toUpperCase()).getMetricId();
      String metric = MetricName.valueOf(metricName.toUpperCase()).getValue();
      MeasureCtx measureCtx = new MeasureCtx();
      measureCtx.setMgType(mgType);
      measureCtx.setMgTypeId(mgTypeId);
      measureCtx.setMg(mg);
      measureCtx.setMgId(mgId);
      measureCtx.setMetric(metric);
      measureCtx.setMetricId(metricId);
      measureCtx.setShowTogether((short) showTogether);
      measureCtxList.add(measureCtx);
    }
    catch(Exception e) {
      Log.stackTraceLog(className, "setMeasureDTO", "", "", "Exception", e);
    }  
    return measureCtxList;
  }

  /**
   * Translates the graph DTO into a DataContextRequestDTO and calls the TSDB adapter; returns null
   * when anything throws.
   */
  private DataResponseDTO getPageTSDBGraphData(TSDBGraphDataDTO graphDTO, long startTime, long endTime)
  {

    Log.debugLogAlways(className , "getPageTSDBGraphData", "", "", "method called ");
    CheckGraphDataResponseDTO checkGraphDataResponseDTO = new CheckGraphDataResponseDTO();
    TSDBAdapter adapterObject = new TSDBAdapter();
    DataContextRequestDTO requestDto = null;
    try
    {
      //change the graph filter input dto to tsdb data request dto
      requestDto = new DataContextRequestDTO();
      Duration duration = new Duration();
      DataContext dataCtx = new DataContext();
      
      // One graph context per subject, paired by index with the measure at the same position, so
      // the measure list must be at least as long as the subject list.
      GraphContext[] gctx = new GraphContext[graphDTO.getSubjectList().size()]; 
      
      Gson gson = new Gson();
      // The Gson round trip yields a separate copy, so the request is built from it rather than
      // from the caller's object.
      String dtoStr = gson.toJson(graphDTO);
      TSDBGraphDataDTO dto = gson.fromJson(dtoStr, TSDBGraphDataDTO.class);

      requestDto.setDataCtx(dataCtx);  

      for(int i = 0; i < gctx.length; i++)
      {
        gctx[i] = new GraphContext();
        gctx[i].setSubject(dto.getSubjectList().get(i));
        gctx[i].setMeasure(dto.getMeasureList().get(i));
        gctx[i].setGlbMetricId("-1");
      }

      dataCtx.setgCtx(gctx);
      requestDto.setCctx(dto.getCctx());

      // -1 is the DTO default meaning no frequency was chosen; the previous viewBy then stays in
      // use.
      if(dto.getViewBy() != -1) 
      {
        viewBy = dto.getViewBy();
      }

      duration.setSt(startTime);
      duration.setEt(endTime);
      // A range of 1000 to 2000 gives the preset SPECIFIED_1000_2000.
      duration.setPreset(preset + presetSeprator + startTime + presetSeprator + endTime);
      duration.setViewBy(viewBy);
      requestDto.setDuration(duration);

      requestDto.setTr(dto.getTestRun());

      requestDto.setOpType(RestCallConstant.dataOpType);  

      requestDto.setDataFilter(getDataFilter());
      
      requestDto.setClientId(RestCallConstant.defaultID);
      requestDto.setAppId(RestCallConstant.defaultID);
      DataResponseDTO dataResponseDTO = adapterObject.getDataDTO(requestDto);
            
      Log.debugLogAlways(className , "getPageTSDBGraphData", "", "" , "requestDTO " + new Gson().toJson(requestDto));
      Log.debugLogAlways(className , "getPageTSDBGraphData", "", "" , "responseDTO-"+new GsonBuilder().serializeSpecialFloatingPointValues().create().toJson(dataResponseDTO));
      return dataResponseDTO; 
    }
    catch (Exception ex)
    {
      checkGraphDataResponseDTO.setErrorMsg("Getting Exception while fetching data--"+ex);
      Log.stackTraceLog(className , "getFormAnalyticsGraphData","","","Exception - " , ex);
      Log.stackTraceLog(className ,"","","","Exception - " , ex);
      return null;
   }
  }
  
  /**
   * One nonzero sample: its count and average, the running count total from the response, the
   * running sum of count*avg within its series, and the interval it covers.
   */
  class Data {
    double count;
    double average;
    double sumCount;
    double weightedAvg;
    long startTime;
    long endTime;
    
    Data(double count, double average, double sumCount, double weightedAvg, long startTime, long endTime) {
      this.count = count;
      this.average = average;
      this.sumCount = sumCount;
      this.weightedAvg = weightedAvg;
      this.startTime = startTime;
      this.endTime = endTime;
    }
    public double getCount() {
      return count;
    }
    public double getSumCount() {
      return sumCount;
    }
    
    public double getAverage() {
      return average;
    }
    public double getWeightedAvg() {
      return weightedAvg;
    }
    public long getStartTime() {
      return startTime;
    }
    public long getEndTime() {
      return endTime;
    }
    
  }
  
  /**
   * A span of Data indexes, inclusive at both ends, with the start time of the first record and
   * the end time of the last.
   */
  class Window {
    int startIndex;
    int endIndex;
    long startTime;
    long endTime;
    Window(int startIndex, int endIndex, long startTime, long endTime) {
      this.startIndex = startIndex;
      this.endIndex = endIndex;
      this.startTime = startTime;
      this.endTime = endTime;
    }
    public int getStartIndex() {
      return startIndex;
    }
    public int endIndex() {
      return endIndex;
    }
    public long getStartTime() {
      return startTime;
    }
    public long getEndTime() {
      return endTime;
    }
  }
  
  /**
   * Fetches the range, flattens the first frequency group into Data records, then leaves the
   * windowing to getPeakDuration. Samples with a count of zero or below are skipped but still
   * advance the clock. Example: with frequency 60 and st 600000, the first sample covers 540000 to
   * 600000 and the next 600000 to 660000.
   */
  public Map<Double,Window> getCompleteWindow(TSDBGraphDataDTO graphDTO, long startTime, long endTime) {
    DataResponseDTO dataResponseDTO = getPageTSDBGraphData(graphDTO,startTime,endTime);
    // No answer from the data store gives no window
    if(dataResponseDTO == null)
      return new HashMap<Double,Window>();
    ArrayList<Data> dl = new ArrayList<Data>();
    List<ResponseMetricData>metricData = dataResponseDTO.getGrpData().getMFrequency().get(0).getData();
    // Overwritten on every call, recursive ones included; getPeakDuration works from its parameter
    // instead.
    frequency = dataResponseDTO.getGrpData().getMFrequency().get(0).getTsDetail().getFrequency();
    long time = dataResponseDTO.getGrpData().getMFrequency().get(0).getTsDetail().getSt();
    for(int i=0; i<metricData.size(); i++) {
      
      ResponseMetricData md = metricData.get(i);
      double[] count = md.getCount();
      double[] avg = md.getAvg();
      double sumCount[] = md.getSumCount();
      
      double sumWeightAvg = 0;
      for(int j=0; j<count.length; j++) {
        if(count[j] <= 0) {
          time += frequency * 1000;
          continue;
        }
        // Running total, so the difference between two records gives the weighted sum of the
        // samples between them.
        sumWeightAvg += (count[j]*avg[j]);
        dl.add(new Data(count[j], avg[j], sumCount[j], sumWeightAvg, time-(frequency*1000), time));
        time += frequency * 1000;
      }
    }
    
    return getPeakDuration(dl, graphDTO, frequency);
    
  }
  
  /**
   * Slides a window from startIndex to i over the records and sizes it by differences of the
   * running sumCount. sum holds the sumCount just before startIndex (0 while startIndex is 0), so
   * sumCount - sum is the window's total count. Windows totalling 1000 to under 2000 are scored,
   * heavier ones shrink from the left, and a single record of 2000 or more is scored alone. Equal
   * scores overwrite one another in the shared map.
   */
  public Map<Double,Window> getPeakDuration(ArrayList<Data> dlist, TSDBGraphDataDTO graphDTO, int frequency) {
    double sum = 0;
    List<Data> tempDlist = new ArrayList<Data>();
    Map<Double, Window> map = new HashMap<Double, Window>();
    boolean newWindowFlag = true;
    int startIndex = 0;
    for(int i=0; i<dlist.size(); i++) {
      
      double sumCount = dlist.get(i).getSumCount();
      double count = dlist.get(i).getCount();
      double weightedAvg = dlist.get(i).getWeightedAvg();
      long startTime = dlist.get(i).getStartTime();
      long endTime = dlist.get(i).getEndTime();
      if(debugLevel>=4) Log.debugLogAlways(className, "getPeakDuration", "","", "count" + count+ " sumCount" + sumCount+ " w.avg" + weightedAvg+ " sttime" +startTime+ " entime" +endTime);
      
      // Under 1000 and not the last record, so the window keeps growing; tempDlist is checked only
      // for emptiness, before a heavy record.
      if((sumCount - sum < 1000) && (dlist.size() != (i+1))) {
        
        if(newWindowFlag)
          tempDlist.add(dlist.get(i));
        newWindowFlag = true;
        continue;
      }
      else { 
        // Example: running totals 400 and 1100 with sum 0 give 1100 at i = 1, so records 0 to 1
        // are scored, then sum becomes 400 and startIndex 1, dropping record 0.
        if((sumCount - sum >= 1000) && (sumCount - sum < 2000)) {  // fall window between 1000 - 2000
          if(newWindowFlag)
            tempDlist.add(dlist.get(i));
          map = processPeak(dlist, map, startIndex, i);
          sum = dlist.get(startIndex).getSumCount();
          startIndex++;
          newWindowFlag = true;
          tempDlist.clear();
        }
        else if((sumCount - sum >= 2000) && (count < 2000)) {
          sum = dlist.get(startIndex).getSumCount();
          startIndex++;
          newWindowFlag = false;
          i--;
        }
        else if(count >= 2000) {
          if(!tempDlist.isEmpty()) {
            map = processPeak(dlist, map, startIndex, i-1);
          }
          // At 60-second spacing the record is scored directly. Otherwise its own interval is
          // fetched again and windowed recursively, and the best key from that finer pass (0 if
          // none) is stored for this record's span.
          if(frequency == 60) {
            map = processPeak(dlist, map, i, i);
          }
          else {
            Map<Double, Window> map1 = getCompleteWindow(graphDTO, dlist.get(i).getStartTime(), dlist.get(i).getEndTime());
            double maxLoad = 0;
            if(!map1.isEmpty())
              maxLoad = Collections.max(map1.keySet());
            
            startIndex = i;
            sum = dlist.get(startIndex).getSumCount();
            map.put(maxLoad, new Window(i, i, dlist.get(i).getStartTime(), dlist.get(i).getEndTime()));
          }
          startIndex++;
          
        }
        else if (dlist.size() == (i+1))
        {
          tempDlist.add(dlist.get(i));
          map = processPeak(dlist, map, startIndex, i);
        }
      }
    }
    
    return map;
  }
  
  
  /**
   * Scores records startIndex to i as (running weighted sum at i minus at startIndex-1) divided by
   * (running count at i minus at startIndex-1), the count-weighted mean of the averages, and
   * stores the Window under that score. Example: counts 400 and 700 with averages 2 and 3 give
   * running sums 800 and 2900, so window 0 to 1 scores 2900 / 1100, about 2.64.
   */
  public Map<Double, Window> processPeak(List<Data> dlist, Map<Double, Window> map, int startIndex, int i) {

    //entry of peak load
    double weightedAvg = 0.0;
    if(startIndex == 0)
    {
      // a window from index 0 has no sample before it
      weightedAvg = dlist.get(i).getWeightedAvg() / dlist.get(i).getSumCount();
      startIndex = -1;
    }
    else
    {
     weightedAvg = (dlist.get(i).getWeightedAvg() - dlist.get(startIndex-1).getWeightedAvg()) / (dlist.get(i).getSumCount()
          - dlist.get(startIndex-1).getSumCount());
      startIndex = startIndex - 1; 
    }
    
    // startIndex+1 is the window's first index in both branches, so the start time comes from the
    // first scored record.
    map.put(weightedAvg, new Window(startIndex+1, i, dlist.get(startIndex+1).getStartTime(), dlist.get(i).getEndTime()));
    return map;
  }
  
  /**
   * Returns a new three-value array on each call, used as the request's data filter.
   */
  public int[] getDataFilter()
  {
    int[] dataFilter = new int[3];
    
    dataFilter[0] = 0;
    dataFilter[1] = 3;
    dataFilter[2] = 4;

    return dataFilter;
  }
}
