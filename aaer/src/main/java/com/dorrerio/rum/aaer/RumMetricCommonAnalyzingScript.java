/*
 * Builds a page-performance auto-analysis report for one page metric from real-user-monitoring
 * data, and offers a command-line entry point that drives it. parseArguments must run first: it
 * reads the JSON filter into the static options, loads page and domain baselines from JSON files,
 * narrows windows of 30 minutes or more to a peak interval when one is found, and stores the
 * analyzed data in analysisData. generate then reads analysisData, options and the static
 * thresholds to build browser, location and OS charts, a summary, domain analysis text and a
 * resource table, and returns null if parseArguments never succeeded. findMax and findMin leave
 * their results in the shared maxAvgValue and minAvgValue fields, which generate reads right after
 * each call. main either generates a baseline and exits, or runs parseArguments and generate and
 * exports the result as PDF or DOCX.
 */
package com.dorrerio.rum.aaer;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import com.dorrerio.aar.core.AARScript;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.dto.NVDomainBaselineDTO;
import com.dorrerio.nv.dto.NVPageBaselineDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.rum.components.PageMetricBucket;
import com.dorrerio.rum.components.RumAnalyzeScriptFilter;
import com.dorrerio.rum.components.RumDomainDTO;
import com.dorrerio.rum.components.RumPageDTO;
import com.dorrerio.rum.components.RumResourceDTO;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.stream.Stream;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.jasper.builder.export.Exporters;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.chart.BarChartBuilder;
import net.sf.dynamicreports.report.builder.chart.LineChartBuilder;
import net.sf.dynamicreports.report.builder.chart.PieChartBuilder;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.builder.component.MultiPageListBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.constant.HorizontalAlignment;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;
import net.sf.dynamicreports.report.constant.ImageScale;
import net.sf.dynamicreports.report.constant.VerticalAlignment;
import net.sf.dynamicreports.report.constant.VerticalTextAlignment;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.dynamicreports.report.exception.DRException;

/**
 * One instance holds one analysis run, but options and the threshold fields are static, so every
 * instance in the same JVM shares the filter and thresholds set by the most recent parseArguments
 * call.
 */
public class RumMetricCommonAnalyzingScript extends AARScript {
  private static final String className = RumMetricCommonAnalyzingScript.class.getSimpleName();
  /**
   * Written by fillOptions and read by loadBaseline, parseArguments and generate; it stays null
   * until a filter has been parsed.
   */
  static RumAnalyzeScriptFilter options = null;
  /**
   * Set only at the end of a successful parseArguments; generate returns null while it is still
   * null.
   */
  RumAnalysisHandler analysisData = null;
  /**
   * Relative seconds: generate and parseArguments add Config.getCavEpochDiff() and multiply by
   * 1000 to get epoch milliseconds.
   */
  long startTime = 0, endTime = 0;
  int pageid = -1, channelid = -1;
  String workPath = System.getProperty("NS_WDIR");
  private NVPageBaselineDTO pageBaseline;
  private Map<String,NVDomainBaselineDTO> domainBaseline;
  /**
   * Scratch values written by findMax and findMin; generate overwrites them for browser, then
   * location, then OS, and reads each set straight after writing it.
   */
  private Long maxAvgValue; 
  private String keyMaxAvgValue; 
  private Long minAvgValue;
  private String  keyMinAvgValue; 
  public final static String ONLOAD = "onLoad";
  public final static String DOM_CONTENT_LOADED = "domContentLoad";
  public final static String DOM_INTERACTIVE = "domInteractive";
  public final static String FIRST_BYTE_TIME = "firstByteTime";
  public final static String PERCEIVED_RENDER_TIME = "perceivedRenderTime";
  /**
   * Minimum number of buckets a dimension needs before generate analyzes it; loaded from Config in
   * parseArguments and zero until then.
   */
  private static int BUCKET_SIZE;
  /**
   * Percent added to 100 to form the ratio threshold in generate: 50 gives 1.5, so a bucket is
   * flagged only when its average exceeds the minimum by more than 150 percent.
   */
  private static double HIGH_BUCKET_MEMBER_DIFF_PCT;
  /**
   * Percent of instances that must be high duration for a domain or resource to be reported: with
   * 20 and 50 total instances, more than 10 are needed.
   */
  private static double HIGH_DURATION_RESOURCE_COUNT_PCT;
  /**
   * Caps the domains examined, the resources listed per domain and the resource table rows in
   * generate.
   */
  private static  int TOP = 10; //default value is 10
  /**
   * Domain to score, rebuilt by weightage(); only domains at least 50 percent over their baseline
   * get an entry, and generate walks it highest score first.
   */
  private Map<String, Integer> weightageScore;
  /**
   * Domain to impacted-page score, filled in the first pass of weightage() and then thinned out in
   * the second; entries are only put or removed, never cleared between calls.
   */
  private Map<String,Integer> weightage = new HashMap<String,Integer>();
  /**
   * Set by parseArguments only when a peak interval is found, formatted as MM/dd/yyyy HH:mm:ss in
   * the default time zone; otherwise null.
   */
  private String startPeakTime;
  private String endPeakTime;
  /**
   * Summary sentence assembled in generate and shown under the Summary heading.
   */
  private String exceedingStatement;
  
  /**
   * Takes the start and end as relative seconds, the same unit main produces by subtracting the
   * epoch difference.
   */
  public RumMetricCommonAnalyzingScript(long startTime, long endTime) {
    super(startTime, endTime);
    this.startTime = startTime;
    this.endTime = endTime;
  }

  /**
   * Converts milliseconds to a seconds string with three decimals: 1234.0 becomes "1.234";
   * String.format uses the default locale, so the decimal separator follows it.
   */
  private String toSec(double mSec) {
    return String.format("%.3f", mSec/1000.0);
  }

  /**
   * The report of the whole period, as the servlet asks for it.
   */
  public JasperReportBuilder generate() throws DRException, IOException {
    // Turns the stored relative seconds into epoch milliseconds and formats both ends in the
    // default time zone for the Duration heading.
    return generate(ExecutionDateTime.convertDateTimeStampToFormattedString((startTime + Config.getCavEpochDiff()) * 1000, "MM/dd/yyyy HH:mm:ss", TimeZone.getDefault()),
        ExecutionDateTime.convertDateTimeStampToFormattedString((endTime + Config.getCavEpochDiff()) * 1000, "MM/dd/yyyy HH:mm:ss", TimeZone.getDefault()));
  }

  /**
   * Builds the whole report from analysisData: each of browser, location and OS is checked for
   * spread and yields a bar chart, a pie chart and a list of flagged buckets; then come summary
   * sentences, domain analysis text, the resource table and the final page list. The two strings
   * are printed as given in the Duration heading.
   */
  public JasperReportBuilder generate(String tempStartTime, String tempEndTime) throws DRException, IOException {
    
    if(analysisData == null)
      return null;
    
    // The peak window, when parseArguments found one, only changes what the debug log below
    // prints; the Duration heading uses the strings passed in.
    String peakStartTime = startPeakTime;
    if(peakStartTime == null) {
      peakStartTime = tempStartTime;
    }
    String peakEndTime = endPeakTime;
    if(peakEndTime == null) {
      peakEndTime = tempEndTime;
    }
    Log.debugLog("NVRestResource", "generate", "", "", "startPeakTime"+ tempStartTime + "  | endPeakTime" + tempEndTime);
    Log.debugLog("NVRestResource", "generate", "", "", "startTime"+ peakStartTime + "  | endTime" + peakEndTime);
    Log.debugLog(className, "generate", "", "", "BUCKET_SIZE:" + BUCKET_SIZE + "HIGH_BUCKET_MEMBER_DIFF_PCT" + HIGH_BUCKET_MEMBER_DIFF_PCT
        + "HIGH_DURATION_RESOURCE_COUNT_PCT" + HIGH_DURATION_RESOURCE_COUNT_PCT);
    //NV Database
    NVReportQuery queryObj = new NVReportQuery();
    
    //Chart Style
    StyleBuilder imageStyle = stl.style().setImageScale(ImageScale.REAL_SIZE);
    StyleBuilder defaultStyle = stl.style().setPadding(2).setFontSize(12);
    StyleBuilder boldDefaultStyle = stl.style(defaultStyle).bold();
    StyleBuilder italicDefaultStyle = stl.style(defaultStyle).italic();
    StyleBuilder boldCenteredStyle = stl.style(boldDefaultStyle).setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.MIDDLE);
    StyleBuilder fontStyle = stl.style().setFontSize(10);
    StyleBuilder font1Style = stl.style(boldCenteredStyle).setFontSize(18);
    
    StyleBuilder headingStyle = stl.style().bold().setPadding(2).setFontSize(13);
    StyleBuilder titleStyle = stl.style(boldCenteredStyle).setFontSize(22);
    
    StyleBuilder smallBoldCenteredStyle = stl.style(boldCenteredStyle).setFontSize(9);
    stl.fontArial().setFontSize(10);
    StyleBuilder font5Style = stl.style().setFontSize(10);
    StyleBuilder font6Style = stl.style().setFontSize(14);
    StyleBuilder font7Style = stl.style().setFontSize(13);
    
    // Rounds bar values to at most three fraction digits before they are parsed back to double:
    // 2345 ms becomes 2.345.
    DecimalFormat formatter =new DecimalFormat();
    formatter.setMaximumFractionDigits(3);
    TextColumnBuilder<String> categoryColumn1 =  col.column("Browser","Browser",type.stringType());
    TextColumnBuilder<Float> valueColumn1 =  col.column("Contribution", "%", type.floatType());
    
    
    // The pie source holds hit counts and the bar source holds average metric seconds; the field
    // names must match the column names declared for the charts, so the bar source keeps the field
    // "onLoad" whatever metric is analyzed.
    DRDataSource dataSource = new DRDataSource("Browser", "%");
    DRDataSource browserBarChartDataSource = new DRDataSource("Browser", "onLoad");
    // Ratio threshold shared by all three dimensions: with HIGH_BUCKET_MEMBER_DIFF_PCT 50 this is
    // 1.5, so a bucket is flagged only when (avg - min) / min exceeds 1.5, that is, when its
    // average is more than 2.5 times the minimum.
    double percentComp = (HIGH_BUCKET_MEMBER_DIFF_PCT+100)/100;
    Log.debugLog(className, "generate", "", "", "percentComp"+ percentComp);
    String browserChanged = "";
    Log.debugLog(className, "generate", "", "", "BROWSER SIZE:" + analysisData.pageAnalysis.browser.size());
    // With fewer buckets than BUCKET_SIZE both browser sources stay empty and browserChanged stays
    // "", so the browser section is left out of the report.
    if(analysisData.pageAnalysis.browser.size() >= BUCKET_SIZE) {
    findMax(analysisData.pageAnalysis.browser);
    findMin(analysisData.pageAnalysis.browser);
    Log.debugLog(className, "generate", "", "", "BROWSER MAX & MIN VALUE"+ maxAvgValue+","+minAvgValue);
    Log.debugLog(className, "generate", "", "", "BROWSER CONIDTION SATISFIED FOR SIZE>=" + BUCKET_SIZE);
    // Spread of the whole dimension: max 5000 and min 2000 give 1.5, which with percentComp 1.5 is
    // not greater, so nothing is charted or flagged.
    double temp_percentComp = (double)(maxAvgValue - minAvgValue) / minAvgValue;
    Log.debugLog(className, "generate", "", "", " BROWSER percentage" + temp_percentComp);
    if(temp_percentComp > percentComp) {
      Log.debugLog(className, "generate", "", "", "BROWSER PERCENTAGE CONIDTION SATISFIED>"+ percentComp);
    // sort returns a LinkedHashMap ordered by descending average, and the cast holds because
    // LinkedHashMap extends HashMap; the loop below therefore meets the slowest buckets first.
    analysisData.pageAnalysis.browser = (HashMap<String, PageMetricBucket>) sort(analysisData.pageAnalysis.browser);
      int i=0, browserCount = 0;
      double others = 0.0, otherCount = 0.0;
    for(String key: analysisData.pageAnalysis.browser.keySet()) {
       
          // The first five keys, the slowest five, each get their own bar and pie slice; the rest
          // are pooled below.
          if(i < 5) {
            // A bucket is flagged by the same ratio test as the spread check, but against its own
            // average; names are joined with commas, and a non-numeric key would make
            // Integer.parseInt throw.
            if((double)(analysisData.pageAnalysis.browser.get(key).getAverageValue() - minAvgValue) / minAvgValue > percentComp) {
              if(browserCount == 0) {
                browserChanged += queryObj.getBrowserName(Integer.parseInt(key));
                browserCount++;
              } else {
                browserChanged = browserChanged +","+ queryObj.getBrowserName(Integer.parseInt(key));
              }
            }
            Log.debugLog(className, "generate", "", "", "average value browser"+ ((double)analysisData.pageAnalysis.browser.get(key).getAverageValue()/1000));
            // Average milliseconds become seconds rounded by the formatter.
            browserBarChartDataSource.add(queryObj.getBrowserName(Integer.parseInt(key)), Double.parseDouble(formatter.format((double)analysisData.pageAnalysis.browser.get(key).getAverageValue()/1000)));
            // The pie slice is the bucket's hit count; the chart computes the percentages shown.
            dataSource.add(queryObj.getBrowserName(Integer.parseInt(key)), analysisData.pageAnalysis.browser.get(key).count);
          	i++;
          } else {
            Log.debugLog(className, "generate", "", "", "BROWSER MORE THAN 5");
            others += (double)analysisData.pageAnalysis.browser.get(key).getAverageValue()/1000;
            otherCount += (analysisData.pageAnalysis.browser.get(key).count);
          }
       }
       if(others != 0.0) {
         
         // others is nonzero only when more than five buckets exist, so the divisor is positive.
         // The pooled bar shows the mean of the extra buckets: three extras summing to 6.0 sec
         // give 2.0. The pie gets all their hits.
         double temp_others = others/(analysisData.pageAnalysis.browser.size()-5);
         // The pooled mean is turned back into milliseconds to compare with the minimum; when it
         // does not pass, the extra buckets appear in neither chart nor text.
         if((temp_others * 1000 - minAvgValue) / minAvgValue > percentComp) {
           browserChanged= browserChanged +","+ "others";
           browserBarChartDataSource.add("others", temp_others);
           dataSource.add("others", otherCount);
         }
       }
    }
    }
      
    
    // Location follows the browser steps; keys are location ids resolved by
    // getLocationUsingLocationId, and names are joined with "  ," instead of a comma.
    TextColumnBuilder<String> categoryColumn2 =  col.column("Location","Location",type.stringType());
    TextColumnBuilder<Float> valueColumn2 =  col.column("Contribution", "%", type.floatType());
    DRDataSource dataSource1 = new DRDataSource("Location", "%");
    DRDataSource locationBarChartDataSource = new DRDataSource("Location", "onLoad");
    String locationChanged = "";
    Log.debugLog(className, "generate", "", "", "LOCATION SIZE:" + analysisData.pageAnalysis.location.size());
    if(analysisData.pageAnalysis.location.size() >= BUCKET_SIZE) {
      findMax(analysisData.pageAnalysis.location);
      findMin(analysisData.pageAnalysis.location);
      Log.debugLog(className, "generate", "", "", "LOCATION CONIDTION SATISFIED FOR SIZE>=" + BUCKET_SIZE);
      Log.debugLog(className, "generate", "", "", "LOCATION MAX & MIN VALUE"+ maxAvgValue+","+minAvgValue);
      // Same spread test as for browsers, using the minimum and maximum just found for the
      // location buckets.
      double temp_percentComp = (double)(maxAvgValue - minAvgValue) / minAvgValue;
      Log.debugLog(className, "generate", "", "", "LOCATION percentage" + temp_percentComp);
      if(temp_percentComp > percentComp) {
        Log.debugLog(className, "generate", "", "", "LOCATION PERCENTAGE CONIDTION SATISFIED>=" + percentComp);
    analysisData.pageAnalysis.location = (HashMap<String, PageMetricBucket>) sort (analysisData.pageAnalysis.location);
      int i=0, locationCount = 0;
      double others = 0.0, otherCount = 0.0;
    for(String key: analysisData.pageAnalysis.location.keySet()) {
     
          if(i < 5) {
            if((double)(analysisData.pageAnalysis.location.get(key).getAverageValue() - minAvgValue) / minAvgValue > percentComp) {
              if(locationCount == 0) {
            locationChanged = locationChanged + queryObj.getLocationUsingLocationId(Integer.parseInt(key));
            locationCount++;
              } else {
                locationChanged = locationChanged + "  ," + queryObj.getLocationUsingLocationId(Integer.parseInt(key));
              }
            }
            locationBarChartDataSource.add(queryObj.getLocationUsingLocationId(Integer.parseInt(key)), Double.parseDouble(formatter.format((double)analysisData.pageAnalysis.location.get(key).getAverageValue()/1000)));
            dataSource1.add(queryObj.getLocationUsingLocationId(Integer.parseInt(key)), analysisData.pageAnalysis.location.get(key).count);
          	i++;
          } else {
            Log.debugLog(className, "generate", "", "", "LOCATION MORE THAN 5");
            others += (double)analysisData.pageAnalysis.location.get(key).getAverageValue()/1000;
            otherCount += (analysisData.pageAnalysis.location.get(key).count);
          }
       }
      if(others != 0.0) {
        double temp_others = others/(analysisData.pageAnalysis.location.size()-5);
        if((temp_others * 1000 - minAvgValue) / minAvgValue > percentComp) {
          locationChanged = locationChanged + " ," + "others";
          locationBarChartDataSource.add("others", temp_others);
          dataSource1.add("others", otherCount);
        }
      }
    }
    }
    
    
    TextColumnBuilder<String> categoryColumn3 =  col.column("OS","OS",type.stringType());
    TextColumnBuilder<Float> valueColumn3 =  col.column("Contribution", "%", type.floatType());
    DRDataSource dataSource2 = new DRDataSource("OS", "%");
    DRDataSource osBarChartDataSource = new DRDataSource("OS", "onLoad");
    String osChanged = "";
    Log.debugLog(className, "generate", "", "", "OS SIZE:" + analysisData.pageAnalysis.os.size());
    // OS follows the same steps, but its keys are used directly as labels with no id lookup.
    if(analysisData.pageAnalysis.os.size() >= BUCKET_SIZE) {
      findMax(analysisData.pageAnalysis.os);
      findMin(analysisData.pageAnalysis.os);
      Log.debugLog(className, "generate", "", "", "OS CONIDTION SATISFIED FOR SIZE>=" + BUCKET_SIZE);
      Log.debugLog(className, "generate", "", "", "OS MAX & MIN VALUE"+ maxAvgValue+","+minAvgValue);
      double temp_percentComp =   (double)(maxAvgValue - minAvgValue) / minAvgValue; 
      Log.debugLog(className, "generate", "", "", "OS percentage"+ temp_percentComp);
      if(temp_percentComp > percentComp) {
        Log.debugLog(className, "generate", "", "", "OS PERCENTAGE CONIDTION SATISFIED>=" + percentComp);
      
      analysisData.pageAnalysis.os = (HashMap<String, PageMetricBucket>) sort (analysisData.pageAnalysis.os);
      int i=0, osCount = 0;
      double others = 0.0, otherCount = 0.0;
    for(String key: analysisData.pageAnalysis.os.keySet()) {
     
          if(i < 5) {
            if((double)(analysisData.pageAnalysis.os.get(key).getAverageValue() - minAvgValue) / minAvgValue > percentComp) {
              if(osCount == 0) {
              osChanged = osChanged + key;
            osCount++;
              } else {
                osChanged = osChanged + "," + key;
              }
            }
            osBarChartDataSource.add(key, Double.parseDouble(formatter.format((double)analysisData.pageAnalysis.os.get(key).getAverageValue()/1000)));
            dataSource2.add(key, analysisData.pageAnalysis.os.get(key).count);
          	i++;
          } else {
            Log.debugLog(className, "generate", "", "", "OS MORE THAN 5");
            others += (double)analysisData.pageAnalysis.os.get(key).getAverageValue()/1000;
            otherCount += (analysisData.pageAnalysis.os.get(key).count);
          }
       }
      if(others != 0.0) {
        
        // Mean of the extra OS buckets in seconds, divided by the count beyond the first five.
        double temp_others = others/(analysisData.pageAnalysis.os.size()-5);
        if((temp_others * 1000 - minAvgValue) / minAvgValue > percentComp) {
          osChanged = osChanged + "," + "others";
          osBarChartDataSource.add("others", temp_others);
          dataSource2.add("others", otherCount);
        }
      }
    }
    }
    
    
    TextColumnBuilder<String> categoryColumn4 =  col.column("Connection Type","Connection Type",type.stringType());
    TextColumnBuilder<Float> valueColumn4 =  col.column("Contribution", "%", type.floatType());
    DRDataSource dataSource3 = new DRDataSource("Connection Type", "%");
    // Connection types get only a pie of hit counts, with no bucket-size or spread check, so this
    // chart is built whenever the map has entries.
    for(String key: analysisData.pageAnalysis.connectionType.keySet()) {
     
        dataSource3.add(queryObj.getConnectionTypeNameFromId(Integer.parseInt(key)), analysisData.pageAnalysis.connectionType.get(key).count);
    }
     
      final Color MIDNIGHT_BLUE = new Color(82, 78, 145);
      final Color CLOUDS = new Color(248, 249, 249); 
      final Color SILVER = new Color(192, 192, 192);
    // Applied to the top-level report's columns and column titles in the final return.
    StyleBuilder columnStyle = stl.style(defaultStyle)
        .setVerticalTextAlignment(VerticalTextAlignment.MIDDLE)
        .setFontSize(10)
        .setBorder(stl.pen1Point()).setBackgroundColor(CLOUDS);
    StyleBuilder columnTitleStyle = stl.style(columnStyle)
          .setBorder(stl.pen1Point())
          .setHorizontalTextAlignment(HorizontalTextAlignment.CENTER)
          .setBackgroundColor(SILVER)
          .bold();
    StyleBuilder imgStyle = stl.style(imageStyle);
    StyleBuilder pageTitleStyle = stl.style(defaultStyle).bold().setFontSize(8).setForegroundColor(MIDNIGHT_BLUE);
    // Each pie uses the matching category and value columns, whose field names must equal those of
    // its DRDataSource.
    PieChartBuilder pieChart = cht.pieChart()
        .setTitle("Browser Wise Distribution of Page Hits")
        .setStyle(pageTitleStyle)
        .setKey(categoryColumn1)
        .series(
        	cht.serie(valueColumn1))
        	.setDataSource(dataSource)
        	.setShowPercentages(true)
        	.setShowLabels(true)
        	.setShowLegend(false);
    PieChartBuilder pieChart1 = cht.pieChart()
            .setTitle("Location Wise Distribution of Page Hits")
            .setStyle(pageTitleStyle)
            .setKey(categoryColumn2)
            .series(
              cht.serie(valueColumn2))
              .setDataSource(dataSource1)
              .setShowPercentages(true)
              .setShowLabels(true)
              .setShowLegend(false);
    PieChartBuilder pieChart2 = cht.pieChart()
                .setTitle("OS Wise Distribution of Page Hits")
                .setStyle(pageTitleStyle)
                .setKey(categoryColumn3)
                .series(
                  cht.serie(valueColumn3))
                  .setDataSource(dataSource2)
                  .setShowPercentages(true)
                  .setShowLabels(true)
                  .setShowLegend(false);
    PieChartBuilder pieChart3 = cht.pieChart()
                    .setTitle("Connection Type Wise Distribution")
                    .setStyle(pageTitleStyle)
                    .setKey(categoryColumn4)
                    .series(
                      cht.serie(valueColumn4))
                      .setDataSource(dataSource3)
                      .setShowPercentages(true)
                      .setShowLabels(true)
                      .setShowLegend(false);
                     
                      
                      
                      
// Field names "item2" and "onLoad2" tie these columns to dataSource4 below.
TextColumnBuilder<String> item2 =  col.column("","item2", type.stringType());
TextColumnBuilder<Float> valueColumn5 =  col.column(ONLOAD,"onLoad2", type.floatType());

DRDataSource dataSource4 = new DRDataSource("item2", "onLoad2");
// Each Percentile call sorts the shared list again and returns the raw value at that rank, not
// converted to seconds.
dataSource4.add("50%",Percentile(50));
dataSource4.add("70%",Percentile(70));
dataSource4.add("75%",Percentile(75));
dataSource4.add("80%",Percentile(80));
dataSource4.add("85%",Percentile(85));
dataSource4.add("90%",Percentile(90));
dataSource4.add("99%",Percentile(99));

    LineChartBuilder percentileLine = cht.lineChart()
        .setCategory(item2)
        .series(cht.serie(valueColumn5)
        		)
        .setDataSource(dataSource4);
	
                      Exporters.docxExporter(Config.getWorkPath() + "/test_report" + System.currentTimeMillis() + ".docx");
                      
  StyleBuilder colStyle = stl.style().setForegroundColor(MIDNIGHT_BLUE).setFont(stl.font().setFontSize(6));               
  TextColumnBuilder<String> domainColumn1 =  col.column("Browser","Browser",type.stringType());
   // The column reads field "onLoad" from the bar source while its title shows the chosen metric.
   TextColumnBuilder<Float> valueColumn6 =  col.column((options.metricName+"(sec)"),"onLoad", type.floatType());
   BarChartBuilder barchart = cht.barChart().setTitle("Browser Wise Avg. "+options.metricName+"(sec)").setStyle(pageTitleStyle).setShowPercentages(false).setShowValues(true)
       .setStyle(colStyle)
       .setCategory(domainColumn1)
       .series(cht.serie(valueColumn6))
       .setDataSource(browserBarChartDataSource);
  TextColumnBuilder<String> domainColumn2 =  col.column("Location","Location",type.stringType());
   TextColumnBuilder<Float> valueColumn7 =  col.column((options.metricName+"(sec)"),"onLoad", type.floatType());
   BarChartBuilder barchart1 = cht.barChart().setTitle("Location Wise Avg. "+options.metricName+"(sec)").setStyle(pageTitleStyle).setShowPercentages(false).setShowValues(true)
           .setStyle(colStyle)
           .setCategory(domainColumn2)
           .series(cht.serie(valueColumn7))
           .setCategoryAxisFormat(cht.axisFormat().setLabel("Location"))
           .setDataSource(locationBarChartDataSource);
  TextColumnBuilder<String> domainColumn3 =  col.column("OS","OS",type.stringType());
   TextColumnBuilder<Float> valueColumn8 =  col.column((options.metricName+"(sec)"),"onLoad", type.floatType());
   BarChartBuilder barchart2 = cht.barChart().setTitle("OS Wise Avg. "+options.metricName+"(sec)").setStyle(pageTitleStyle).setShowPercentages(false).setShowValues(true)
               .setStyle(colStyle)
               .setCategory(domainColumn3)
               .series(cht.serie(valueColumn8))
               .setCategoryAxisFormat(cht.axisFormat().setLabel("OS"))
               .setDataSource(osBarChartDataSource);
                
                      
                      // Counts of analyzed pages by how far they deviate from the threshold, one
                      // row per range.
                      DRDataSource barChart = new DRDataSource("range", "pages");
                      barChart.add("<5%", (analysisData.pageAnalysis._5Bucket.count));
                      barChart.add("5% - 15%", (analysisData.pageAnalysis._5To15Bucket.count));
                      barChart.add("15% - 50%",(analysisData.pageAnalysis._15To50Bucket.count));
                      barChart.add(">50%", (analysisData.pageAnalysis.moreThan50Bucket.count));
                      
                      String accuracyWarningStatement = "";
                      String domainAnalysisList = "";
                      String resourceAnalysisList = "";
                      
                          // If fewer than 60 percent of analyzed pages lie within 5 percent of the
                          // threshold, the summary gives the count outside it: 100 analyzed with
                          // 50 inside makes 50 < 60, so "50 pages have ... deviating".
                          if(analysisData.pageAnalysis._5Bucket.count < analysisData.pageAnalysis.analyzedPages*.60) {
                            
                            exceedingStatement = "Out of a total of " + analysisData.pageAnalysis.totalPages + " pages, "  
                                    + (analysisData.pageAnalysis.analyzedPages - analysisData.pageAnalysis._5Bucket.count) + " pages have "+ options.metricName +" deviating from " 
                                    + " the threshold " + toSec(analysisData.metric_baseline_value) + " sec substantially";
                          } else {
                              exceedingStatement = "Out of a total of " + analysisData.pageAnalysis.totalPages 
                                      + " pages A large % of pages were within the threshold range of +-5% for " + options.metricName;
                          }
                          
                          // Warns when the analyzed pages fall below SAMPLE_SIZE_THRESHOLD percent
                          // of all pages: with 10 and 1000 pages, 80 analyzed pages is below 100
                          // and triggers it; the warning is shown only in the domain analysis
                          // section.
                          if(analysisData.pageAnalysis.analyzedPages < (AARConfig.SAMPLE_SIZE_THRESHOLD/100.0) * analysisData.pageAnalysis.totalPages) {
                            accuracyWarningStatement = "Warning: Sample size is too small and analysis must be seen in that context";
                          }
                      
                      // Shared by the domain and resource loops; every switch branch sets
                      // avgThreshold, and metricAtIssue is printed only when avgThreshold is
                      // positive, which happens only after a server or network branch has also set
                      // it.
                      double resourceAvgValue = -1.0;
                      double avgThreshold = -1.0;
                      String metricAtIssue = null;
                  
                      // Resources are ordered by highDurationCount, highest first, and the map
                      // keeps that order. Each domain's list in domainResources therefore starts with its
                      // worst resource, and the table loop meets the worst resources first.
                      analysisData.resourceAnalysis.resources = (HashMap<String, RumResourceDTO>) sortResourceHighDurationCount (analysisData.resourceAnalysis.resources);
                      // Domain name to its resource names, in the order of the resources map.
                      Map<String, List<String>> domainResources = new HashMap<>();
                      analysisData.resourceAnalysis.resources = (HashMap<String, RumResourceDTO>) sortResourceHigDurationCount (analysisData.resourceAnalysis.resources);
                      for(String key: analysisData.resourceAnalysis.resources.keySet()) {
                      RumResourceDTO obj = analysisData.resourceAnalysis.resources.get(key);
                      // The first resource of a domain creates its list and later ones append to
                      // the same list.
                      if (domainResources.containsKey(obj.domainName)) {
                          ArrayList<String> arrayList = (ArrayList<String>) domainResources.get(obj.domainName);
                          arrayList.add(obj.resourceName);
                          domainResources.put(obj.domainName, arrayList);
                    } else {
                        ArrayList<String> arrayList = new ArrayList<>();
                        arrayList.add(obj.resourceName);
                      domainResources.put(obj.domainName, arrayList);
                    }
                      }
                    
                    // Fills weightageScore, which is then ordered highest first so the domains
                    // with the largest scores are examined first.
                    weightage();
                    weightageScore = (Map<String, Integer>) sortWeightedScore(weightageScore);
                    int n = 1;
                    for (Map.Entry<String, Integer> entry : weightageScore.entrySet()) {
                      // n counts every domain examined, including those that fail the
                      // high-duration test below, so at most TOP domains are looked at.
                      if(n > TOP) {
                        break;
                      }
                    
                      
                    
                    String domain = entry.getKey();
                    // Every score key comes from domains.keySet() in weightage(), so the lookup
                    // finds an entry.
                    RumDomainDTO obj = analysisData.resourceAnalysis.domains.get(domain); 
                    // With HIGH_DURATION_RESOURCE_COUNT_PCT 20 and 50 instances, a domain needs
                    // more than 10 high-duration instances to be described.
                    if( obj.highDurationCount > (HIGH_DURATION_RESOURCE_COUNT_PCT/100) *obj.totalCount ) {
                            
                            domainAnalysisList =domainAnalysisList + "\n" + " - Domain " + domain + " had '" + obj.highDurationCount + "' instances out of '"
                            + obj.totalCount + "' instances of high duration resources. The average value of 'duration' for resources from this domain was '"
                                + toSec(obj.responseTime.getAverageValue() * 1.0)+ "' sec" +" as against the avg trend value '" + toSec(obj.threshold) + "'sec."+"";
                            
                            // A cause sentence follows only for a known issue type: server issues
                            // are measured by wait time and network issues by download time.
                            if(obj.issueType != RumPageResourceAnalyzer.ISSUE_TYPE_UNKNOWN) {
                                                                
                                 switch (obj.issueType) {
                                    case RumPageResourceAnalyzer.ISSUE_TYPE_SERVER:
                                        metricAtIssue = "FirstByte Time";
                                        resourceAvgValue = obj.waitTime.getAverageValue() * 1.0;
                                        avgThreshold = obj.waitThreshold;
                                        break;
                                    case RumPageResourceAnalyzer.ISSUE_TYPE_NETWORK:
                                        metricAtIssue = "Download Time";
                                        resourceAvgValue = obj.downloadTime.getAverageValue() * 1.0;
                                        avgThreshold = obj.downloadThreshold;
                                        break;
                                    default:
                                        avgThreshold = -1.0;
                                        resourceAvgValue = -1.0;
                                        break;
                                }
                                
                                // A positive threshold adds the measured and trend values;
                                // otherwise only the issue name from issueTypesStr, indexed by
                                // issueType, is appended.
                                if(avgThreshold > 0.0) {
                                  domainAnalysisList = domainAnalysisList + "This seems to be due to " + "'" + RumPageResourceAnalyzer.issueTypesStr[obj.issueType] + "' issue"
                                                                            + " as avg '" + metricAtIssue + "' value was '" + toSec(resourceAvgValue)
                                                                            + "' sec which is " + " deviated from trend avg " + "'" + toSec(avgThreshold) + "' sec.";
                                              } else {
                                                domainAnalysisList = domainAnalysisList + "This seems to be due to " + "'" + RumPageResourceAnalyzer.issueTypesStr[obj.issueType] + "' issue.";
                                              }
                                              
                                              }
                            // If the domain is missing from domainResources, or a resource key is missing
                            // from resources, a NullPointerException is logged and the rest of
                            // this domain's resources are skipped. The domain sentence already
                            // added stays.
                            try{
                            List<String> list = domainResources.get(domain);
                            int m = 1;
                            for(String resource: list) {
                              // A null resource name is replaced by a backslash before the lookup
                              // key and text are built.
                              if(resource == null) {
                                resource = "\\";
                              }
                            
                               // Lookup key is domain + "/" + resource; an absent key leaves obj1
                               // null and ends this domain's list through the catch below.
                               RumResourceDTO obj1 = analysisData.resourceAnalysis.resources.get(domain+"/"+resource);
                              
                              if(obj1.highDurationCount > (HIGH_DURATION_RESOURCE_COUNT_PCT/100) * obj1.totalCount) {
                                // Marked even past the TOP cap, so resources beyond the first TOP
                                // of a domain appear neither in the domain text nor in the
                                // resource table.
                                obj1.reported = true;
                                // m counts resources listed for this domain.
                                if( m <= TOP) {
                                 domainAnalysisList =domainAnalysisList + "\n" + "         Resource "+ resource + " had '" + obj1.highDurationCount + "' instances out of '"
                                       + obj1.totalCount + "' instances with high duration. The average value of 'duration' for resource was '"
                                         + toSec(obj1.responseTime.getAverageValue() * 1.0)+ "' sec"; 
                                 m++;
                                 // New resources have no trend value, so their sentence ends
                                 // without a comparison.
                                 if(!obj1.isNew) {
                                   domainAnalysisList = domainAnalysisList  + " as against the avg trend value '" + toSec(obj1.thresholdValue) + "' sec.";
                                 } else {
                                   domainAnalysisList = domainAnalysisList + "." ;
                                 }
                                 if(obj1.issueType != RumPageResourceAnalyzer.ISSUE_TYPE_UNKNOWN) {
                                    switch (obj1.issueType) {
                                        case RumPageResourceAnalyzer.ISSUE_TYPE_SERVER:
                                            metricAtIssue = "FirstByte Time";
                                            resourceAvgValue = obj1.waitTime.getAverageValue() * 1.0;
                                            avgThreshold = obj1.waitThreshold;
                                            break;
                                        case RumPageResourceAnalyzer.ISSUE_TYPE_NETWORK:
                                            metricAtIssue = "Download Time";
                                            resourceAvgValue = obj1.downloadTime.getAverageValue() * 1.0;
                                            avgThreshold = obj1.downloadThreshold;
                                            break;
                                        default:
                                            avgThreshold = -1.0;
                                            resourceAvgValue = -1.0;
                                            break;
                                  }
                                    if(avgThreshold > 0.0) {
                                      domainAnalysisList = domainAnalysisList + "This seems to be due to " + "'" + RumPageResourceAnalyzer.issueTypesStr[obj1.issueType] + "' issue"
                                                                              +  " as avg '" + metricAtIssue + "' value was '" + toSec(resourceAvgValue) 
                                                                              + "' sec which is " + " deviated from trend avg " + "'" + toSec(avgThreshold) + "' sec.";
                                    } else {
                                      domainAnalysisList = domainAnalysisList + "This seems to be due to " + "'" + RumPageResourceAnalyzer.issueTypesStr[obj1.issueType] + "' issue.";
                                                 
                                    }
                                  }
                                }
                              }
                              }
                            }catch (NullPointerException e) {
                              Log.stackTraceLog(className, "", "", "", "Exception - ", e);
                            }
                            // Separates qualifying domains with a blank line.
                            domainAnalysisList = domainAnalysisList + "\n";
                            }
                    // Counts each scored domain visited, whether or not it passed the test.
                    n++;
                         }
                      
                    
                    
                      // The second argument of each column is its field name and must match the
                      // fields of subReportData.
                      TextColumnBuilder<String> resource = col.column("RESOURCE", "resource", type.stringType());
                      TextColumnBuilder<String> instances = col.column("HIGH DURATION INSTANCES | Total INSTANCES   ", "hdi", type.stringType());
                      TextColumnBuilder<String> avgValue = col.column("AVG. VALUE DURATION (sec)", "avgValDuration", type.stringType());
                      TextColumnBuilder<String> avgTrend = col.column("AVG. TREND DURATION (sec)", "avgTrendDuration", type.stringType());
                      TextColumnBuilder<String> issueType = col.column("ISSUE TYPE", "issuetype", type.stringType());
                      TextColumnBuilder<String> comments = col.column("COMMENTS", "comments", type.stringType());
                      
                      DRDataSource subReportData = new DRDataSource("resource", "hdi", "avgValDuration", "avgTrendDuration", "issuetype", "comments");
                      StyleBuilder columnValueStyle = stl.style().setBorder(stl.pen1Point()).setHorizontalAlignment(HorizontalAlignment.CENTER);
                      StyleBuilder columnHeaderStyle = stl.style(smallBoldCenteredStyle).setBorder(stl.pen1Point()).setBackgroundColor(Color.LIGHT_GRAY);
                  
                       // The same subReportData object is filled by the loop below after being
                       // attached here, so its rows are present when the report is filled.
                       JasperReportBuilder subReport = report()
                               .columns(
                                       resource, instances, avgValue, avgTrend, issueType, comments);
                       subReport.setDataSource(subReportData);
                       subReport.setColumnTitleStyle(columnHeaderStyle);
                       subReport.setColumnStyle(columnValueStyle);
                   
                       // j counts every resource key visited, reported or not, so only the first
                       // TOP resources by highDurationCount are considered; those already
                       // described under a domain are skipped without being replaced.
                       int j = 1;
                       for(String resource1: analysisData.resourceAnalysis.resources.keySet()) {
                         String resourceName = "";
                         String hdi = "";
                         String resourceValue = "";
                         String thresHoldValue = "";
                         String issuesType = "";
                         String comment = "";
                         if(j > TOP) {
                           break;
                         }
                         // A null key is replaced by a backslash before the lookup and text, as in
                         // the domain loop.
                         if(resource1 == null) {
                           resource1 = "\\";
                         }
                       
                       RumResourceDTO obj = analysisData.resourceAnalysis.resources.get(resource1) ;
                       // Only resources not yet described under a domain and above the
                       // high-duration share produce a sentence and a table row.
                       if(!obj.reported && obj.highDurationCount > (HIGH_DURATION_RESOURCE_COUNT_PCT/100) * obj.totalCount) {
                         
                          resourceAnalysisList = resourceAnalysisList + "\n" +  "         Resource "+ resource1 + " had '" + obj.highDurationCount + "' instances out of '"
                          + obj.totalCount + "' instances with high duration. The average value of 'duration' for resource was '"
                            + toSec(obj.responseTime.getAverageValue() * 1.0)+ "' sec"; 
                          resourceName = resource1;
                          // Shown as high over total instances, for example "12|40".
                          hdi = String.valueOf((obj.highDurationCount))+"|"+String.valueOf((obj.totalCount));
                          resourceValue = toSec(obj.responseTime.getAverageValue() * 1.0);
                        if(!obj.isNew) {
                          // New resources keep an empty trend column.
                          thresHoldValue = toSec(obj.thresholdValue);
                          
                          resourceAnalysisList = resourceAnalysisList  + " as against the avg trend value '" + toSec(obj.thresholdValue) + "' sec.";
                        } else {
                          resourceAnalysisList = resourceAnalysisList + "." ;
                        }
                        if(obj.issueType != RumPageResourceAnalyzer.ISSUE_TYPE_UNKNOWN) {
                          
                           switch (obj.issueType) {
                               case RumPageResourceAnalyzer.ISSUE_TYPE_SERVER:
                                   metricAtIssue = "FirstByte Time";
                                   resourceAvgValue = obj.waitTime.getAverageValue() * 1.0;
                                   avgThreshold = obj.waitThreshold;
                                   break;
                               case RumPageResourceAnalyzer.ISSUE_TYPE_NETWORK:
                                   metricAtIssue = "Download Time";
                                   resourceAvgValue = obj.downloadTime.getAverageValue() * 1.0;
                                   avgThreshold = obj.downloadThreshold;
                                   break;
                               default:
                                   avgThreshold = -1.0;
                                   resourceAvgValue = -1.0;
                                   break;
                         }
                           if(avgThreshold > 0.0) {
                             issuesType = RumPageResourceAnalyzer.issueTypesStr[obj.issueType];
                             resourceAnalysisList = resourceAnalysisList + "This seems to be due to " + "'" + RumPageResourceAnalyzer.issueTypesStr[obj.issueType] + "' issue"
                                                                     +  " as avg '" + metricAtIssue + "' value was '" + toSec(resourceAvgValue) 
                                                                     + "' sec which is " + " deviated from trend avg " + "'" + toSec(avgThreshold) + "' sec.";
                             comment = "This seems to be due to " + "'" + RumPageResourceAnalyzer.issueTypesStr[obj.issueType] + "' issue"
                                 +  " as avg '" + metricAtIssue + "' value was '" + toSec(resourceAvgValue)
                                 + "' sec which is " + " deviated from trend avg " + "'" + toSec(avgThreshold) + "' sec.";
                           } else {
                             issuesType = RumPageResourceAnalyzer.issueTypesStr[obj.issueType];
                             resourceAnalysisList = resourceAnalysisList + "This seems to be due to " + "'" + RumPageResourceAnalyzer.issueTypesStr[obj.issueType] + "' issue.";
                             comment = "This seems to be due to " + "'" + RumPageResourceAnalyzer.issueTypesStr[obj.issueType] + "' issue.";
                         }
                           
                         }
                        // Rows for unknown issue types keep empty issue and comment columns.
                        subReportData.add(resourceName, hdi, resourceValue, thresHoldValue, issuesType, comment);
                        
                      }
                    j++;
                    }
                     
                      
                     
                      // Logo path from the NS_WDIR system property; loadBaseline reads NS_WDIR
                      // from the environment instead.
                      String imagePath = System.getProperty("NS_WDIR") + "/webapps/netvision/images/cav_new_logo.png";
                      // Sections are appended in order: header and summary here, then browser,
                      // location and OS sections when flagged, then domain and resource analysis
                      // when they have content.
                      MultiPageListBuilder list = cmp.multiPageList(
                        
                              cmp.image(imagePath).setDimension(15, 35).setStyle(imgStyle),//logo
                              cmp.verticalGap(5),
                              cmp.text("Page Performance - Auto Analysis Report(" + options.metricName + ")").setStyle(font1Style).setHorizontalTextAlignment(HorizontalTextAlignment.CENTER),
                              cmp.verticalGap(3),
                              cmp.text("Page Name:" + options.pageName.trim()).setStyle(headingStyle).setHorizontalTextAlignment(HorizontalTextAlignment.LEFT),
                              cmp.text("Channel:" + options.channel).setStyle(headingStyle),
                              cmp.text("Duration:" + tempStartTime + "-" + tempEndTime).setStyle(headingStyle),
                             
                              cmp.line(),
                              cmp.line(),
                              cmp.text("Summary:").setStyle(headingStyle).setHorizontalTextAlignment(HorizontalTextAlignment.LEFT),
                              cmp.text(exceedingStatement).setStyle(font6Style),
                              cmp.line()
                            
                    );
                    String plistNote = "";
                    // The browser section and its charts appear only when at least one browser
                    // bucket was flagged.
                    if(!browserChanged.equals("")) {
                      plistNote = "The metric value deviation from threshold has been observed in browser -" + browserChanged+". The problem could be " + 
                          "specific to it." + "Below is the distribution by Browser.";
                    
                     list.add(cmp.verticalGap(4))
                     .add(cmp.text(plistNote).setStyle(font7Style).setHorizontalTextAlignment(HorizontalTextAlignment.LEFT));
                    list.add(
                        cmp.verticalGap(20),
                        cmp.horizontalFlowList(
                          barchart,
                          pieChart),
                        cmp.verticalGap(40),
                        cmp.line());
                    
                    }
                    plistNote = ""; 
                    // The location section is added on the same condition, using locationChanged.
                    if(!locationChanged.equals("")) {
                      plistNote = "The metric value deviation from threshold has been observed in location -" + locationChanged +". The problem could be " +
                    		  "specific to it.Below is the distribution by Location.";
                      list.add(cmp.verticalGap(4))
                      .add(cmp.text(plistNote).setStyle(font7Style).setHorizontalTextAlignment(HorizontalTextAlignment.LEFT));
                    list.add(
                      cmp.verticalGap(20),
                      cmp.horizontalFlowList(
                        barchart1,
                        pieChart1),
                        cmp.verticalGap(40),
                        cmp.line());
                    
                    }
                    plistNote = ""; 
                    // The OS section is added on the same condition, using osChanged.
                    if(!osChanged.equals("")) {
                      plistNote = "The metric value deviation from threshold has been observed in operating system -" + osChanged+". The problem could be "+ 
                        "specific to it." + "Below is the distribution by Operating System.";
                      list.add(cmp.verticalGap(4))
                      .add(cmp.text(plistNote).setStyle(font7Style).setHorizontalTextAlignment(HorizontalTextAlignment.LEFT));
                    list.add(
                      cmp.verticalGap(20),
                        cmp.horizontalFlowList(
                          barchart2,
                          pieChart2),
                          cmp.verticalGap(40),
                          cmp.line()
                        
                        );
                    }
                    // The accuracy warning appears only inside this section, so it is not shown
                    // when no domain was described.
                    if(!domainAnalysisList.equalsIgnoreCase("")) {
                    list.add(        
                        cmp.text(" DOMAIN ANALYSIS").setStyle(headingStyle).setHorizontalTextAlignment(HorizontalTextAlignment.CENTER),
                      cmp.text(accuracyWarningStatement).setStyle(font5Style),
                      cmp.verticalGap(5),
                      cmp.text(domainAnalysisList),
                      cmp.verticalGap(5));
                    }
                    
                    // resourceAnalysisList is non-empty exactly when at least one table row was
                    // added, so the subreport appears only with rows.
                    if(!resourceAnalysisList.equalsIgnoreCase("")) {
                    list.add(        
                        cmp.text(" RESOURCE ANALYSIS").setStyle(headingStyle).setHorizontalTextAlignment(HorizontalTextAlignment.CENTER),
                      cmp.verticalGap(5)).add(
                      cmp.subreport(subReport));
                      
                    }

    // The report has no main data source; all content sits in the summary band, with a fixed
    // footer on every page.
    return report()
      .pageFooter(
        cmp.horizontalFlowList(cmp.text("© 2023,Acme Corp"), cmp.text("Page Performance - Auto Analysis Report"))).setColumnStyle(columnStyle).setColumnTitleStyle(columnTitleStyle)
      .summary(list);
  }
  
  /**
   * Sorts the shared metric list in place and returns the value of rank ceil(p / 100 × size), at
   * index rank - 1. With 10 values, 50 returns index 4, the fifth smallest, and 99 the largest. An
   * empty list gives 0.
   */
  public long Percentile(double percentile){
    
    List<Long> list = analysisData.pageAnalysis.percentileMetricValueList;
    Collections.sort(list);//Sorting of List

    // A percentile of 0 computes index -1 and also falls into the catch, returning 0.
    try {
    return(list.get((int) Math.ceil(percentile / 100.0 * list.size()) - 1));
    } catch(Exception e) {
      return 0;
    }
    
  }
  /**
   * One row of averages in the order redirect, app cache, DNS, TCP, request, response, front-end
   * processing and onLoad, plus one baseline row; pageBaseline must have been set by loadBaseline
   * first.
   */
  public DRDataSource getNavigationTimelineDS() {
    RumPageDTO page = analysisData.pageAnalysis;
    DRDataSource dataSource = new DRDataSource("item", "nav1", "nav2", "nav3", "nav4", "nav5", "nav6", "nav7", "nav8");
    dataSource.add("Report Duration", page.redirect.getAverageValue(), page.appCache.getAverageValue(), page.dns.getAverageValue(), page.tcp.getAverageValue(),
                page.request.getAverageValue(), page.response.getAverageValue(), page.frontEndProcessing.getAverageValue(), page.onLoad.getAverageValue());
    
    // The page baseline has redirect, wait (the request phase) and onLoad; -1 where it has no value
    dataSource.add("Baseline", pageBaseline.getRedirection_time(), -1L, -1L, -1L, pageBaseline.getWait(), -1L, -1L, pageBaseline.getOnLoad());
    
    return dataSource;
  }

  /**
   * Parses the JSON filter into the static options with Gson and returns the filter's own
   * validation result; malformed JSON prints the stack trace and returns false.
   */
  boolean fillOptions(String line) {
    
    Log.debugLogAlways(className, "", "", "", "INSIDE fillOptions");
    Gson gson = new Gson();
    try {
      options = gson.fromJson(line, RumAnalyzeScriptFilter.class);

    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    return options.validate();
  }

  /**
   * Goes back 604800 seconds (seven days), truncates that date to 00:00:00 in the system zone and
   * returns it in seconds: a time on a Friday afternoon yields the start of the previous Friday.
   */
  static long getLastWeekLastDaySec(long currentTime) {

    String dateStr = ExecutionDateTime.convertDateTimeStampToFormattedString((currentTime - 604800) * 1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
    String[] temp = dateStr.split(" ");
    dateStr = temp[0] + " 00:00:00";
    long timeMili = ExecutionDateTime.convertFormattedDateToMilliscond(dateStr, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());

    return (timeMili / 1000);
  }

  @SuppressWarnings("resource")
  public void loadBaseline() {
    Stream<String> pageBaselineJson = null;
    Stream<String> domainBaselineJson = null;
    
    try {
      String nvWorkPath = System.getenv("NS_WDIR") + "/webapps/sys/";

      String pageBaselineFile = "nv_page_baseline.json";
      String domainBaselineFile = "nv_domain_baseline.json";
      
      StringBuilder pageJson = new StringBuilder();
      pageBaselineJson = Files.lines(Paths.get(nvWorkPath + pageBaselineFile));
      // Lines are joined without separators, which JSON parsing tolerates where the line breaks
      // fall between tokens.
      pageBaselineJson.forEach(x -> pageJson.append(x));

      ObjectMapper mapper = new ObjectMapper();
      Map<String, NVPageBaselineDTO> pageBaselineMap = mapper.readValue(pageJson.toString(), new TypeReference<Map<String, NVPageBaselineDTO>> () {});
      // The page filter may list several comma-separated names; "ALL" in first place selects no
      // specific page.
      String[] pageName = options.pageName.split(",");
      NVReportQuery query = new NVReportQuery();
      boolean baselineExists = false;
      int pageId = -1;
      
      if(!pageName[0].equalsIgnoreCase("ALL")) {
        for(String pName: pageName) {
          // The baseline map is keyed by page id as a string, so each name is resolved to its id
          // first and the first name with a baseline wins.
          pageId = query.getPageId(pName);
        
    	  if (pageBaselineMap.containsKey(String.valueOf(pageId))) {
    	    pageBaseline = pageBaselineMap.get(String.valueOf(pageId));
    	    baselineExists = true;
    	    Log.debugLog(className, "loadBaseline", "", "", "BASELINE CHOOSEN- " + pName);
    	    break;
    	  }
        }
    	}else if(pageName[0].equalsIgnoreCase("ALL")) {
    	  // On an empty map, iterator().next() throws and the catch below sets the defaults.
    	  Entry<String,NVPageBaselineDTO> firstEntry = pageBaselineMap.entrySet().iterator().next();
    	  pageBaseline = firstEntry.getValue();
    	}

      // Both the ALL path and the no-match path end up with the first entry in the map's order,
      // which for a Jackson-built Map is file order.
      if(!baselineExists) {
        
        Entry<String,NVPageBaselineDTO> firstEntry = pageBaselineMap.entrySet().iterator().next();
        pageBaseline = firstEntry.getValue();
      } 
 
      if (pageBaseline == null) {
        pageBaseline = new NVPageBaselineDTO();
      }
      
      StringBuilder domainJson = new StringBuilder();
      domainBaselineJson = Files.lines(Paths.get(nvWorkPath + domainBaselineFile));
      domainBaselineJson.forEach(x -> domainJson.append(x));
      domainBaseline = mapper.readValue(domainJson.toString(), new TypeReference<Map<String,NVDomainBaselineDTO>> () {});
      
      // An empty domain baseline is passed on as null, the same value a read failure gives.
      if (domainBaseline.size() == 0) {
        domainBaseline = null;
      }
      
    } catch (Exception e) {
      domainBaseline = null;
      pageBaseline = new NVPageBaselineDTO();
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    } finally {
      // Files.lines keeps its file open until closed, so both streams are closed here whether or
      // not parsing succeeded.
      if(pageBaselineJson != null) pageBaselineJson.close();
      if(domainBaselineJson != null) domainBaselineJson.close();
    }

  }

  /**
   * Steps must run in this order: parse the filter, load thresholds, load baselines, choose the
   * analysis window, fetch data; false means a bad filter or no data, and the fields set so far
   * stay as they are.
   */
  public boolean parseArguments(String filterJSON) throws IOException, SQLException, DRException {
    if (filterJSON == null || !fillOptions(filterJSON)) {
      return false;
    }
    // A missing or non-numeric config value throws NumberFormatException out of this method.
    BUCKET_SIZE = Integer.parseInt(Config.getValue("BUCKET_SIZE"));
    HIGH_BUCKET_MEMBER_DIFF_PCT = Double.parseDouble(Config.getValue("HIGH_BUCKET_MEMBER_DIFF_PCT"));
    HIGH_DURATION_RESOURCE_COUNT_PCT = Double.parseDouble(Config.getValue("HIGH_DURATION_RESOURCE_COUNT_PCT"));
    Log.debugLogAlways("parseArguments", "", "", "", "Before baseline");
    loadBaseline();
    Log.debugLogAlways("parseArguments", "", "", "", "After baseline");
    fillOptions(filterJSON);
    // Relative seconds to epoch milliseconds, the unit the peak lookup takes.
    long start = (startTime + Config.getCavEpochDiff()) * 1000;
    long end = (endTime + Config.getCavEpochDiff()) * 1000;
    
    // Window length in whole minutes: 3600000 ms gives 60, which takes the peak path.
    long diffMinute = (end - start) / (1000 * 60);
    RumAnalyzeDataService rumAnalyzerObj = null;
    // for windows of 30 minutes or more, analyze only the peak duration
    if(diffMinute >= 30) {

      // Only the first comma-separated channel is used for the peak lookup; the reply is JSON with
      // startTime and endTime in epoch milliseconds.
      String relativetime = new RCAPeakDurationTSDB(options.getChannel().split(",")[0], options.getPageName(), options.getMetricName(),start,end).peakDuration();

      JsonParser parser = new JsonParser();
      JsonObject json = parser.parse(relativetime).getAsJsonObject();

      // An empty JSON object means no peak was found, so the whole requested window is analyzed.
      if (!json.entrySet().isEmpty()) {
        JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive("startTime");
        // Milliseconds to seconds, minus the epoch difference, gives the relative seconds
        // RumAnalyzeDataService receives in the other branches.
        long tempSTime = jsonPrimitive.getAsLong() / 1000;
        tempSTime = tempSTime - Config.getCavEpochDiff();// Relative peak startTime
        JsonPrimitive jsonPrimitive1 = json.getAsJsonPrimitive("endTime");
        long tempETime = jsonPrimitive1.getAsLong() / 1000;
        tempETime = tempETime - Config.getCavEpochDiff();// Relative peak endTime
        Log.debugLogAlways("parseArguments", "", "", "", "TSDB PEAK startTime:" + tempSTime + "  End Time" + tempETime);
        // The peak bounds are formatted for generate; the data service gets the relative values.
        startPeakTime = ExecutionDateTime.convertDateTimeStampToFormattedString(jsonPrimitive.getAsLong(), "MM/dd/yyyy HH:mm:ss", TimeZone.getDefault());
        endPeakTime = ExecutionDateTime.convertDateTimeStampToFormattedString(jsonPrimitive1.getAsLong(), "MM/dd/yyyy HH:mm:ss", TimeZone.getDefault());
        rumAnalyzerObj = new RumAnalyzeDataService(options, tempSTime, tempETime);
      } else {
        rumAnalyzerObj = new RumAnalyzeDataService(options, startTime, endTime);
      } 
    } else {
      rumAnalyzerObj = new RumAnalyzeDataService(options, startTime, endTime);
    }
  
    
    ArrayList analyzeData = rumAnalyzerObj.getAnalyzeData();

    // A null result means the data service produced nothing, and analysisData stays unset.
    if(analyzeData == null) {
      return false;
    }
    
    // domainBaseline may be null here, either from an empty file or a load failure.
    analysisData = new RumAnalysisHandler(analyzeData, pageBaseline, options.metricName, domainBaseline);

        return true;
    
  }
  
  /**
   * Orders buckets by descending average into a LinkedHashMap; Collections.sort is stable, so
   * equal averages keep their original relative order.
   */
  public Map<String, PageMetricBucket> sort(HashMap<String, PageMetricBucket> map) {

    List<Entry<String, PageMetricBucket>> list = new ArrayList<Entry<String, PageMetricBucket>>(map.entrySet());

    Collections.sort(list, new Comparator<Entry<String, PageMetricBucket>>() {

      @Override
      public int compare(Entry<String, PageMetricBucket> m1, Entry<String, PageMetricBucket> m2) {
        return (int) (m2.getValue().getAverageValue() - m1.getValue().getAverageValue());
      }
    });
    
    Map<String, PageMetricBucket> temp = new LinkedHashMap<String, PageMetricBucket>();

    for (Entry<String, PageMetricBucket> entry : list) {
      temp.put(entry.getKey(), entry.getValue());
    }
    
    return temp;
  }
  
  /**
   * Same ordering scheme as sort, by descending highDurationCount, for domain entries.
   */
  public Map<String, RumDomainDTO> sortDomainHighDurationCount(HashMap<String, RumDomainDTO> map) {

    List<Entry<String, RumDomainDTO>> list = new ArrayList<Entry<String, RumDomainDTO>>(map.entrySet());

    Collections.sort(list, new Comparator<Entry<String, RumDomainDTO>>() {

      @Override
      public int compare(Entry<String, RumDomainDTO> m1, Entry<String, RumDomainDTO> m2) {
        return (int) (m2.getValue().highDurationCount - m1.getValue().highDurationCount);
      }
    });
    
    Map<String, RumDomainDTO> temp = new LinkedHashMap<String, RumDomainDTO>();

    for (Entry<String, RumDomainDTO> entry : list) {
      temp.put(entry.getKey(), entry.getValue());
    }
    
    return temp;
  }
  
   /**
    * Orders resources by descending highDurationCount into a LinkedHashMap so callers iterate
    * worst first.
    */
   public Map<String, RumResourceDTO> sortResourceHighDurationCount(HashMap<String, RumResourceDTO> map) {

    List<Entry<String, RumResourceDTO>> list = new ArrayList<Entry<String, RumResourceDTO>>(map.entrySet());

    Collections.sort(list, new Comparator<Entry<String, RumResourceDTO>>() {

      @Override
      public int compare(Entry<String, RumResourceDTO> m1, Entry<String, RumResourceDTO> m2) {
        return (int) (m2.getValue().highDurationCount - m1.getValue().highDurationCount);
      }
    });
    
    Map<String, RumResourceDTO> temp = new LinkedHashMap<String, RumResourceDTO>();

    for (Entry<String, RumResourceDTO> entry : list) {
      temp.put(entry.getKey(), entry.getValue());
    }
    
    return temp;
  }
  
  
  /**
   * Stores the largest average and its key in the shared fields; an empty map makes
   * Collections.max throw NoSuchElementException, and generate calls it only once a dimension has
   * at least BUCKET_SIZE buckets.
   */
  public void findMax(HashMap<String, PageMetricBucket> map) {

    Comparator<Entry<String, PageMetricBucket>> comparator = new Comparator<Entry<String, PageMetricBucket>>(){
      @Override
      public int compare(Entry<String, PageMetricBucket> map1, Entry<String, PageMetricBucket> map2){
          return (int) (map1.getValue().getAverageValue() - map2.getValue().getAverageValue());
      }   
    };

    maxAvgValue = Collections.max(map.entrySet(),comparator).getValue().getAverageValue();
    // The second scan runs over the same unchanged map with the same comparator, so it lands on
    // the same entry as the line above.
    keyMaxAvgValue = Collections.max(map.entrySet(),comparator).getKey(); 
  }
  /**
   * Mirror of findMax for the smallest average; the ratio tests in generate divide by the value
   * stored here.
   */
  public void findMin(HashMap<String, PageMetricBucket> map) {

    Comparator<Entry<String, PageMetricBucket>> comparator = new Comparator<Entry<String, PageMetricBucket>>(){
      @Override
      public int compare(Entry<String, PageMetricBucket> map1, Entry<String, PageMetricBucket> map2){
          return (int) (map1.getValue().getAverageValue() - map2.getValue().getAverageValue());
      }   
    };

    minAvgValue = Collections.min(map.entrySet(), comparator).getValue().getAverageValue();
    keyMinAvgValue = Collections.min(map.entrySet(), comparator).getKey();
  }
  
  /**
   * Orders domains by descending score into a LinkedHashMap, so generate meets the highest scores
   * first.
   */
  public Map<String, Integer> sortWeightedScore(Map<String, Integer> map) {

    Comparator<Entry<String, Integer>> comparator = new Comparator<Entry<String, Integer>>(){
      @Override
      public int compare(Entry<String, Integer> map1, Entry<String, Integer> map2){
          return map2.getValue() - map1.getValue();
      }   
    };
   List<Entry<String, Integer>> list = new ArrayList<Entry<String, Integer>>(map.entrySet());
    Collections.sort(list, comparator);
    Map<String, Integer> temp = new LinkedHashMap<String, Integer>();

    for (Entry<String, Integer> entry : list) {
      temp.put(entry.getKey(), entry.getValue());
    }
    
   return temp;
  }
  
  /**
   * Same descending highDurationCount order as sortResourceHighDurationCount, but accepts any Map.
   */
  public  Map<String, RumResourceDTO> sortResourceHigDurationCount(Map<String, RumResourceDTO> map) {

    Comparator<Entry<String, RumResourceDTO>> comparator = new Comparator<Entry<String, RumResourceDTO>>(){
      @Override
     public int compare(Entry<String, RumResourceDTO> map1, Entry<String, RumResourceDTO> map2){
        return (int) (map2.getValue().highDurationCount - map1.getValue().highDurationCount);
      }   
    };
    List<Entry<String, RumResourceDTO>> list = new ArrayList<Entry<String, RumResourceDTO>>(map.entrySet());

    Collections.sort(list, comparator);
    

    Map< String, RumResourceDTO> temp = new LinkedHashMap< String, RumResourceDTO>();

    for (Entry< String, RumResourceDTO> entry : list) {
      temp.put(entry.getKey(), entry.getValue());
    }
    
   return temp;
  }

  /**
   * Two passes over the domains. The first scores the share of page views affected; the second
   * drops domains with no average or not above baseline, and gives a final score only to those at
   * least 50 percent over baseline, averaging the first score with a band score.
   */
  public void weightage() {
    for (String key : analysisData.resourceAnalysis.domains.keySet()) {
      RumDomainDTO obj = analysisData.resourceAnalysis.domains.get(key);
      // Share of affected page views: 30 of 100 gives 0.3, which is stored as 30; 0.5 and above go
      // to band scoring.
      float i = (float) ((obj.impactedPageViews * 1.0) / obj.pageViews);
      if (i >= 0.5){
        weightageScoreCalculation(i,key);
      } else {
        weightage.put(key,(int)(100*i));
      }
    }
      
  // Recreated on each call, so scores from an earlier run do not carry over.
  weightageScore = new HashMap<String , Integer>();
  
for (String key : analysisData.resourceAnalysis.domains.keySet()) {
  // Each domain has its own try, so an exception for one domain is logged and the loop moves on to
  // the next.
  try {
  Log.debugLog(className, "weightage", "", "", "DOMAIN" + key);
  RumDomainDTO obj = analysisData.resourceAnalysis.domains.get(key);
  double avgValue = obj.responseTime.getAverageValue();
      if(avgValue == 0) {    	
    	Log.debugLog(className, "weightage", "", "", "Domain - " + key +" has avgValue 0, discarding");
    	weightage.remove(key);
    	continue;
      }
      // Baseline duration for this domain, in the same unit as the average above.
      double avgBaseline = obj.baseline.getDuration();
      double value = avgValue - avgBaseline ;
      if(value <= 0) {
        weightage.remove(key);     
      } else {
        // Increase over baseline in percent: average 3000 against baseline 2000 gives 50, which
        // just qualifies.
        double percent = (value/avgBaseline) * 100;
          int tempWeight = weightage.get(key);
          Log.debugLog(className, "weightage", "", "", "FINAL WEIGHTAGE TO BE ADDED - " + key +", weightage - " + tempWeight
              + ", avg Baseline - " + avgBaseline + ", avg value - " + avgValue + ", diff - " + percent + "%");
        if(percent >= 50.0){
          weightageCalculation(percent,key,tempWeight);
        }
      }
    }catch(Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    }
  }
  /**
   * Maps the percent increase to a band of width 50 from 50 up to 1000, each worth 100 more than
   * the last, and stores the mean of that band value and the share score: 120 percent lies in band
   * 100 to 150, worth 200, and with a share score of 300 gives 250. Increases of 1050 percent or
   * more match no band and get no score.
   */
  public void weightageCalculation (double percent, String key, int tempWeight) {
      int sum = 100;
    for(int x = 50;x <= 1000;x = x+50) {
        if(percent >= x && percent < x+50) {
          weightageScore.put(key, (tempWeight + sum)/2);
            }
        sum = sum + 100;
    }
  }
  
  /**
   * Maps a share of 0.5 or more to bands of width 0.1 worth 100, 200 and so on: 0.55 gets 100 and
   * 0.75 gets 300. The step is a float added repeatedly, so band edges are approximate.
   */
  public void weightageScoreCalculation (float i, String key) {
    int sum = 100;
    for(float x = 0.5f;x <= 1.0;x = x+0.1f) {
        if(i >= x && i < x+0.1f) {
          weightage.put(key, sum);
            }
        sum = sum + 100;
    }
  }
  
  /**
   * Prints the two command forms: report generation and baseline generation.
   */
  private static void showHelp() {
    System.out.println("Usages:\n\t./auto-analysis.sh -s <start time> -e <end time> -p <page name> [-m <metric name> -c <channel name> -f <format>]"
        + "\n "
        + "\n\t./auto-analysis.sh -s <start time> -e <end time> -b [ -d <baseline directory>]\n"
        + "\tHere,\n\t<start time> - In format of MM/DD/YYYY HH:MM:SS\n\t<end time> - In format of MM/DD/YYYY HH:MM:SS\n\t<page name> - Page Name. \n"
        + "\t<metric name> - It can be anything in " + ONLOAD + "," + DOM_CONTENT_LOADED + "," + PERCEIVED_RENDER_TIME+ ","+FIRST_BYTE_TIME+ ","+DOM_INTERACTIVE
        +  "\n\t<channel name> - Channel name. Default is Overall.\n\t<format> - Supported format are pdf (default) and docx.\n\t" + "-b - if this flag is enable then tool will generate baseline for given time period\n\t<baseline directory> - path of directory where baseline will be "
        + "created. By Default current directory will be used. \n");
  }
  
  /**
   * Parses flags through getopt, then either generates a baseline and exits, or converts the
   * times, validates the metric, runs parseArguments and generate and exports the file.
   */
  public static void main(String[] args) {
    System.out.println("Auto Analysis Tool.");
    String startTime=null, endTime=null;
    String metricName = "onLoad";
    String pageName=null;
    String channel = "Overall"; 
    String documentType = "pdf";
    String baselineDir = "./";
    Boolean baseline = false;
    
    int c ;
    try {
      
      // The getopt class is loaded by reflection, so the tool compiles without it but needs it at
      // run time.
      Class<?> getoptClass = Class.forName("gnu.getopt.Getopt");
      Constructor<?> getoptConstructor = getoptClass.getDeclaredConstructor(String.class, String[].class, String.class);
      // Letters followed by a colon take an argument; h and b are plain flags.
      Object getopt = getoptConstructor.newInstance("Auto-Analysis", args, "s:e:m:p:c:f:hbd:");
        Method getoptMethod = getoptClass.getMethod("getopt");
        Method getOptargMethod = getoptClass.getMethod("getOptarg");
        
        // getopt returns -1 once all options are consumed.
        while ((c = (int)getoptMethod.invoke(getopt)) != -1)
        {
            switch (c)
            {
              case 's':
                //start time
                startTime = (String) getOptargMethod.invoke(getopt);
                break;
              case 'e':
                //end time
                endTime = (String) getOptargMethod.invoke(getopt);
                break;
              case 'm':
                //metric name
                metricName = (String) getOptargMethod.invoke(getopt);
                break;
              case 'c':
                //channel name
                channel =  (String) getOptargMethod.invoke(getopt);
                break;
              case 'p':
                //page name
                pageName =  (String) getOptargMethod.invoke(getopt);
                break;
              case 'f':
                  documentType =  (String) getOptargMethod.invoke(getopt);
                  break;
              case 'b':
                baseline = true;
                break;
              case 'd':
                baselineDir =  (String) getOptargMethod.invoke(getopt);
                break;
              
              case 'h':
                  showHelp();
                  System.exit(0);
                  break;
              // Any other code, such as the one returned for an unknown option, prints help and
              // parsing continues.
              default:
                System.out.println("Invalid Argument - " + c);
                showHelp();
            }
        }
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | SecurityException | InvocationTargetException | InstantiationException e) {
            // Any reflection failure, including the getopt library not being on the class path,
            // ends the program with -1.
            System.out.println("java-getopt-1.0.9.jar jar is missing. ");
            System.exit(-1);
        }
  
    // Baseline mode needs only start and end, ignores page and metric, and exits in every case.
    if(baseline) {
      if(startTime == null || endTime == null) {
        System.out.println("Mandatory argument is missing. Please see help. ");
        showHelp();
        System.exit(-1);
      }
      System.out.println("Generating Baseline for start time - " + startTime + " and end time - " + endTime);
      BaselineGeneration baselineGeneration = new BaselineGeneration(baselineDir);
      try {
        baselineGeneration.generateBaseline(BaselineGeneration.toEpochMillis(startTime), BaselineGeneration.toEpochMillis(endTime));
      } catch (Exception e) {
        System.out.println("Exception while generating baseline for given time period. Error - ");
        Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        System.exit(-1);
      }
      System.out.println("Baseline Generated Successfully");
      System.exit(0);
    }
    
    // Metric, channel and format start with defaults, so in practice this check catches an absent
    // start or end; the page name is not required here.
    if(startTime == null || endTime == null || metricName == null 
        || channel == null || documentType == null ) {
      System.out.println("Mandatory argument is missing. Please see help. ");
      showHelp();
      System.exit(-1);
    }
    
    System.out.println("Arguments: Start Time - " + startTime + " End Time - "+ endTime + " Metric Name - " + metricName + " Channel - " + channel + " Page Name - " + pageName + " format - " + documentType);

    long queryStime = 0, queryEtime = 0;
    
    try {
      // Parses the command-line time, then converts milliseconds to seconds and subtracts the
      // epoch difference to get the relative seconds the constructor expects.
      queryStime = ExecutionDateTime.convertFormattedDateToMilliscond(startTime,
        "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset())/1000 - Config.getCavEpochDiff();
      queryEtime = ExecutionDateTime.convertFormattedDateToMilliscond(endTime,
          "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset())/1000 - Config.getCavEpochDiff();

    } catch(Exception e) {
      System.err.println("Invalid format of Start and End Time, Please check help.");
      showHelp();
      System.exit(-1);
    }
    
    // Only the five metric names listed in help are accepted.
    if(!metricName.equals(ONLOAD) && !metricName.equals(DOM_CONTENT_LOADED) && !metricName.equals(PERCEIVED_RENDER_TIME) 
    		&& !metricName.equals(FIRST_BYTE_TIME) && !metricName.equals(DOM_INTERACTIVE)) {
      System.err.println("Invalid metric - " + metricName);
      showHelp();
      System.exit(-1);
    }
    
    RumMetricCommonAnalyzingScript obj = new RumMetricCommonAnalyzingScript(queryStime, queryEtime);

      // The command-line options are serialized to JSON so they take the same parseArguments path
      // as a JSON filter.
      RumAnalyzeScriptFilter filter = new RumAnalyzeScriptFilter();
      
      filter.channel = channel;
      filter.pageName = pageName;
      filter.metricName = metricName;
      Gson gson = new Gson();
      String jsonFilter = gson.toJson(filter, RumAnalyzeScriptFilter.class);
      boolean status = true;

      try {
        // On an exception the error is logged and main returns without a report; a false status
        // simply skips generation.
        status =  obj.parseArguments(jsonFilter);
      } catch(Exception e) {
        System.err.println("Exception while parsing argument. Error - ");
        Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        return;
      }
      
      try {
      if(status == true) {
        // The raw command-line strings are what appears in the Duration heading.
        JasperReportBuilder designReport = obj.generate(startTime, endTime);
        
        // The file name carries a millisecond timestamp and the format as extension; any format
        // other than docx is exported as PDF.
        String outputFilepath = "./autoanalysis-report." + System.currentTimeMillis() + "."+documentType;
        
          if (documentType.equals("docx")) {
            designReport.toDocx(DynamicReports.export.docxExporter(outputFilepath) );
          } else { //assume pdf
            designReport.toPdf(DynamicReports.export.pdfExporter(outputFilepath));
          }
          
          System.out.println("Auto Analysis file generated at - " + outputFilepath);
      }
      } catch (Exception e) {
        System.err.println("Exception while generating report. Error - ");
         Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      } 
      
  }
  
}
