/*
 * Builds a page-performance analysis report for one metric over a time window, run from the
 * command line or driven by a JSON options string. `parseArguments` must come first: it fills the
 * shared static `options`, reads thresholds from `Config`, loads page and domain baselines from
 * JSON files, and wraps the fetched data in `analysisData`. `generate` then reads that data and
 * produces a `JasperReportBuilder` for the caller to export. The report shows charts by browser,
 * location and OS only where one dimension's buckets spread widely, plus text sections for slow
 * domains, ranked by scores from `weightage`, and for their slow resources. `main` parses the
 * flags and either builds a baseline and exits or runs `parseArguments` and `generate`, then
 * writes a PDF or DOCX file.
 */
package com.dorrerio.rum.aaer;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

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

import java.awt.Color;
import java.io.IOException;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Stream;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.jasper.builder.export.Exporters;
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

public class RumMetricCommonAnalyzingScript
{
  /**
   * Tag passed to every `Log` call so that entries from this class can be told apart.
   */
  private static final String className = "RumMetricCommonAnalyzingScript";
  /**
   * Static, so every instance shares the options last parsed by `fillOptions`; `loadBaseline` and
   * `generate` both read it.
   */
  static RumAnalyzeScriptFilter options = null;
  /**
   * Stays null until `parseArguments` succeeds; `generate` returns null while it is unset.
   */
  RumAnalysisHandler analysisData = null;
  /**
   * Window bounds in seconds; `main` passes them already offset by `Config.getCavEpochDiff()`, and
   * they are handed on to the data service unchanged.
   */
  long startTime = 0;
  long endTime = 0;
  int pageid = -1;
  int channelid = -1;
  String workPath;
  /**
   * Set by `loadBaseline` and never left null there; on any load failure it becomes an empty DTO.
   */
  private NVPageBaselineDTO pageBaseline;
  /**
   * Domain baselines keyed as in the JSON file; null when the file is empty or cannot be read.
   */
  private Map<String, NVDomainBaselineDTO> domainBaseline;
  
  /**
   * Scratch results of `findMax` and `findMin`, overwritten for each dimension in turn, so each
   * dimension must call both before it uses them.
   */
  private Long maxAvgValue;
  private String keyMaxAvgValue ;
  private Long minAvgValue;
  private String keyMinAvgValue;
  
  public static final String ONLOAD = "onLoad";
  public static final String DOM_CONTENT_LOADED = "domContentLoad";
  public static final String DOM_INTERACTIVE = "domInteractive";
  public static final String FIRST_BYTE_TIME = "firstByteTime";
  public static final String PERCEIVED_RENDER_TIME = "perceivedRenderTime";
  
  /**
   * Filled from `Config` in `parseArguments`; a dimension needs at least this many buckets before
   * it is considered for charting.
   */
  private static int BUCKET_SIZE;
  /**
   * Percent used to derive the spread threshold in `generate`; see `percentComp` there.
   */
  private static double HIGH_BUCKET_MEMBER_DIFF_PCT;
  /**
   * Percent of a domain's or resource's instances that must be high-duration before the entry is
   * written up in the report.
   */
  private static double HIGH_DURATION_RESOURCE_COUNT_PCT;
  
  /**
   * Caps both the number of scored domains walked and the number of resources listed per domain
   * and in the final resource pass.
   */
  private static int TOP = 10;
  /**
   * Domain name to final score, rebuilt by each call to `weightage` and then reordered by
   * `sortWeightedScore`; only domains present here get a domain analysis entry.
   */
  private Map<String, Integer> weightageScore;
  /**
   * Intermediate per-domain weight from the share of impacted page views; entries are removed for
   * domains whose duration did not rise.
   */
  private Map<String, Integer>weightage = new HashMap<>();
	
  /**
   * Only stores the window; no data is loaded until `parseArguments` is called.
   */
  public RumMetricCommonAnalyzingScript(long startTime, long endTime) 
  {
    workPath = System.getProperty("NS_WDIR");
    this.startTime = startTime;
    this.endTime = endTime;
  }
  
  /**
   * Converts milliseconds to a seconds string with three decimals; for example, 1234.0 gives
   * "1.234".
   */
  private String toSec(double value) {
	  return String.format("%.3f", value / 1000);
  }
  
  /**
   * Needs `parseArguments` to have succeeded; it reads `analysisData`, the static thresholds and
   * `options`, and it reorders some maps inside `analysisData` as a side effect.
   */
  public JasperReportBuilder generate(String startTimeStamp, String endTimeStamp) throws DRException, IOException
  {

    if(analysisData == null)
	return null;
	else 
		Log.debugLog(className , "generate" , "", "" , "BUCKET_SIZE:" + BUCKET_SIZE + "HIGH_BUCKET_MEMBER_DIFF_PCT" + 
				HIGH_BUCKET_MEMBER_DIFF_PCT + "HIGH_DURATION_RESOURCE_COUNT_PCT" + HIGH_DURATION_RESOURCE_COUNT_PCT);
    
            // Used to turn bucket ids into display names for browsers, locations and connection
            // types.
            NVReportQuery reportQuery = new NVReportQuery();
            StyleBuilder imageStyle = stl.style().setImageScale(ImageScale.REAL_SIZE);
            StyleBuilder columnStyle = stl.style().setPadding(2).setFontSize(12);
            StyleBuilder boldStyle = stl.style(columnStyle).bold();
            StyleBuilder italicStyle = stl.style(columnStyle).italic();
            StyleBuilder boldCenterStyle = stl.style(boldStyle).setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.MIDDLE);
            StyleBuilder smallsStyle = stl.style().setFontSize(10);
            StyleBuilder titleStyle = stl.style(boldCenterStyle).setFontSize(18);
            StyleBuilder boldNavyStyle = stl.style().bold().setPadding(2).setFontSize(13);
            StyleBuilder subtitleStyle = stl.style(boldCenterStyle).setFontSize(22);
            stl.fontArial().setFontSize(10);
            StyleBuilder small = stl.style().setFontSize(10);
            StyleBuilder bigStyle = stl.style().setFontSize(14);
            StyleBuilder summaryStyle = stl.style().setFontSize(13);
            // Used to round chart values to at most three decimals by formatting and parsing them
            // back.
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(3);
            
           	
            // browser
            TextColumnBuilder<String> browserColumn = col.column("Browser","Browser",type.stringType());
            // The `%` field carries hit counts; the pie chart turns them into percentage slices.
            TextColumnBuilder<Float> browserPercentageColumn = col.column("Contribution","%", type.floatType());
            DRDataSource browserDataSource = new DRDataSource("Browser", "%");
            // The field name `onLoad` must match the bar-chart value column below, whatever metric
            // is analyzed.
            DRDataSource onloadDataSourceBrowser = new DRDataSource("Browser", "onLoad");
            
          	// Converts the percent setting into a ratio threshold for (value − min) / min. With a
          	// setting of 50, this gives 1.5, so a bucket with a minimum of 800 ms passes only
          	// above 2000 ms.
          	double percentComp = (HIGH_BUCKET_MEMBER_DIFF_PCT + 100.0)/100.0;
          	Log.debugLog(className, "generate", "", "", "percentComp" + percentComp);
          	
            // Comma-joined names of the buckets that exceed the threshold; left empty, the browser
            // section is left out of the report.
            String browserNames="";
          
            Log.debugLog(className , "generate" , "", "" , "BROWSER SIZE:" + analysisData.pageAnalysis.browser.size());
            
            // Too few buckets skips the whole dimension, so its data sources stay empty and its
            // section is not shown.
            if(analysisData.pageAnalysis.browser.size() >= BUCKET_SIZE)
            {
            	// Must precede the spread check so that `maxAvgValue` and `minAvgValue` refer to
            	// browsers and not to a dimension handled earlier.
            	findMax(analysisData.pageAnalysis.browser);
              	findMin(analysisData.pageAnalysis.browser);
              	
            	Log.debugLog(className , "generate" , "", "" , "BROWSER MAX & MIN VALUE" + maxAvgValue + "," + minAvgValue);
                Log.debugLog(className , "generate" , "", "" , "BROWSER CONIDTION SATISFIED FOR SIZE>=" + BUCKET_SIZE);
            	
            	// Relative spread between the slowest and fastest bucket. For example, a max of
            	// 3000 and a min of 1000 give 2.0, which passes a threshold of 1.5.
            	double percentValueBrowser = (double) (maxAvgValue - minAvgValue) /  minAvgValue;
            	Log.debugLog(className , "generate" , "", "" ," BROWSER percentage" + percentValueBrowser);
            	
            	if((percentValueBrowser) > percentComp)
              {
            		Log.debugLog(className , "generate" , "", "" , "BROWSER PERCENTAGE CONIDTION SATISFIED>" + percentComp);
              	// `sort` returns a `LinkedHashMap`, a `HashMap` subclass, so the cast holds and
              	// the map now iterates slowest first; the top-five loop depends on that order.
              	analysisData.pageAnalysis.browser = (HashMap<String, PageMetricBucket>) sort(analysisData.pageAnalysis.browser);

                  double onloadTotalBrowser = 0; double count = 0;
                  // `flag` only decides whether a comma goes before the next name;
                  // `browserCounter` counts charted buckets up to five.
                  int flag=0; int browserCounter = 0;
                  
                  // we are getting the top 5 values else we sum the rest of the values and other
                  for (String bName : analysisData.pageAnalysis.browser.keySet()) 
                  {
                    if (browserCounter < 5) 
                    {
                    	
                  		  // A bucket is named in the report text only when its average exceeds the
                  		  // fastest one's by the threshold, as the dimension's spread was checked.
                  		  // All five top buckets are charted either way.
                  		  if( (double) (analysisData.pageAnalysis.browser.get(bName).getAverageValue() - minAvgValue) / minAvgValue > percentComp)
                  		  {
                  			  if(flag ==0){	  
                  				  // Browser keys are numeric id strings; a non-numeric key would
                  				  // throw `NumberFormatException` here.
                  				  browserNames += reportQuery.getBrowserName(Integer.parseInt(bName));
                  				  flag++;
                  			  }
                  			  else 
                  				  browserNames +=  "," + reportQuery.getBrowserName(Integer.parseInt(bName));
                  		  }
                  		  
                  		  Log.debugLog(className , "generate" , "", "" , "average value browser" + ((analysisData.pageAnalysis.browser.get(bName).getAverageValue())/1000.0));
                        // Bar value in seconds, rounded to three decimals through `df`.
                        onloadDataSourceBrowser.add(reportQuery.getBrowserName(Integer.parseInt(bName)), Double.parseDouble(df.format((analysisData.pageAnalysis.browser.get(bName).getAverageValue())/1000.0)));
                        // The pie slice is the bucket's hit count, not its time.
                        browserDataSource.add(reportQuery.getBrowserName(Integer.parseInt(bName)), analysisData.pageAnalysis.browser.get(bName).count);
                        browserCounter++;
                    }
                    else 
                    {
                    	Log.debugLog(className , "generate" , "", "" , "BROWSER MORE THAN 5");
                      // Buckets past the fifth are summed in seconds so the others bar can be
                      // averaged below.
                      onloadTotalBrowser = onloadTotalBrowser + (analysisData.pageAnalysis.browser.get(bName).getAverageValue())/1000.0;
                      count = count + analysisData.pageAnalysis.browser.get(bName).count;
                    }
                  }
                  // True only when at least one bucket was folded and their averages sum to more
                  // than zero.
                  if(onloadTotalBrowser != 0)
                  {
                  // The "others" bar is the mean of the folded buckets' averages, its slice all
                  // their hits. For example, 8 buckets fold 3, and averages of 1.2, 0.9 and 0.6
                  // give 2.7 / 3 = 0.9 s.
                  double othersOnloadBrowser = (onloadTotalBrowser / (analysisData.pageAnalysis.browser.size()-5));
                  onloadDataSourceBrowser.add("others", othersOnloadBrowser);
                  browserDataSource.add("others", count);
                  
                  // The others average is turned back into milliseconds to compare against
                  // `minAvgValue` on the same scale.
                  if((othersOnloadBrowser * 1000 - minAvgValue) / minAvgValue > percentComp)
                    	browserNames += "," + "others" ;                  
                  }
              }
            }
            //browser ends
            
            //location
            TextColumnBuilder<String> locationColumn = col.column("Location","Location", type.stringType());
            TextColumnBuilder<Float> locationPercentageColumn = col.column("Contribution","%",type.floatType());
                     
            // Same shape as the browser data sources, keyed by location.
            DRDataSource locationDataSource = new DRDataSource("Location", "%");
            DRDataSource onloadDataSourceLocation = new DRDataSource("Location", "onLoad");
            
            // Collects named locations with a two-space-then-comma separator; left empty, the
            // location section is omitted.
            String locationDesc="";
            Log.debugLog(className , "generate" , "", "" , "LOCATION SIZE:" + analysisData.pageAnalysis.location.size());

            // Mirrors the browser block; `findMax` and `findMin` now overwrite the shared extremes
            // with location values.
            if(analysisData.pageAnalysis.location.size() >= BUCKET_SIZE)
            {
            	findMax(analysisData.pageAnalysis.location);
              	findMin(analysisData.pageAnalysis.location);
              	
              	Log.debugLog(className , "generate" , "", "" , "LOCATION CONIDTION SATISFIED FOR SIZE>=" + BUCKET_SIZE);
	                Log.debugLog(className , "generate" , "", "" , "LOCATION MAX & MIN VALUE" + maxAvgValue + "," + minAvgValue);
              	double percentValueLocation = (double) (maxAvgValue - minAvgValue) /  minAvgValue;
              	Log.debugLog(className , "generate" , "", "" , "LOCATION percentage" + percentValueLocation);
              	
              	if((percentValueLocation) > percentComp )
                {
                	Log.debugLog(className , "generate" , "", "" , "LOCATION PERCENTAGE CONIDTION SATISFIED>=" + percentComp);
                  // The cast again relies on `sort` returning a `LinkedHashMap`, giving
                  // slowest-first order.
                  analysisData.pageAnalysis.location = (HashMap<String, PageMetricBucket>) sort(analysisData.pageAnalysis.location);
                  double onloadTotalLocation = 0; double countLocation = 0;
                  int locationCounter = 0;
                  int flag = 0;
                  for (String bName : analysisData.pageAnalysis.location.keySet()) 
                  {
                    if (locationCounter < 5) 
                    {
                      
                  		// Same per-bucket threshold test as for browsers, using the location
                  		// minimum.
                  		if( (double) (analysisData.pageAnalysis.location.get(bName).getAverageValue() - minAvgValue) / minAvgValue > percentComp)
                		{
                  			if(flag ==0){	  
          	  				  // Location keys are numeric ids resolved to names through the query
          	  				  // object.
          	  				  locationDesc += reportQuery.getLocationUsingLocationId(Integer.parseInt(bName));;
          	  				  flag++;
          	  			  }
          	  			  else 
          	  				locationDesc +=  "  ," + reportQuery.getLocationUsingLocationId(Integer.parseInt(bName));;
                			}                 		            		
                  		
                  		// Bar value in seconds, rounded through `df`.
                  		onloadDataSourceLocation.add( reportQuery.getLocationUsingLocationId(Integer.parseInt(bName)), Double.parseDouble(df.format((analysisData.pageAnalysis.location.get(bName).getAverageValue())/1000.0)));
                  		
                  		locationDataSource.add( reportQuery.getLocationUsingLocationId(Integer.parseInt(bName)), analysisData.pageAnalysis.location.get(bName).count);
                        locationCounter++;
                    }
                    else 
                    {
                    	Log.debugLog(className , "generate" , "", "" , "LOCATION MORE THAN 5");
                      // Locations past the fifth feed the others bar and slice.
                      onloadTotalLocation += (analysisData.pageAnalysis.location.get(bName).getAverageValue())/1000.0;
                      countLocation += analysisData.pageAnalysis.location.get(bName).count;
                    }
                  }                  
                  if(onloadTotalLocation != 0)
                  {
                  
                  // Average of the folded buckets' averages, in seconds.
                  double othersOnloadLocation = (onloadTotalLocation / (analysisData.pageAnalysis.location.size()-5));
                  onloadDataSourceLocation.add("others", othersOnloadLocation);
                  locationDataSource.add("others", countLocation);
                    
                  // Compared in milliseconds against the location minimum.
                  if((othersOnloadLocation * 1000 - minAvgValue) / minAvgValue > percentComp)
                  	locationDesc += "  ," + "others"; 
                  }
                }
            }
            //location ends
            
            //os
            TextColumnBuilder<String> osColumn = col.column("OS","OS", type.stringType());
            TextColumnBuilder<Float> osPercentageColumn = col.column("Contribution","%",type.floatType());
            // Same shape as the other dimensions, keyed by OS.
            DRDataSource osDataSource = new DRDataSource("OS", "%");
            DRDataSource onloadDataSourceOS = new DRDataSource("OS", "onLoad");
            
            String osNames="";
            Log.debugLog(className , "generate" , "", "" , "OS SIZE:" + analysisData.pageAnalysis.os.size());

          	// Mirrors the browser block with OS buckets; the shared extremes are recomputed first.
          	if(analysisData.pageAnalysis.os.size() >= BUCKET_SIZE)
            {
          		findMax(analysisData.pageAnalysis.os);
          		findMin(analysisData.pageAnalysis.os);
          		
              	Log.debugLog(className , "generate" , "", "" , "OS CONIDTION SATISFIED FOR SIZE>=" + BUCKET_SIZE);
              	
              	Log.debugLog(className , "generate" , "", "" , "OS MAX & MIN VALUE" + maxAvgValue + "," + minAvgValue);
	                double percentValueOS = (double) (maxAvgValue - minAvgValue) /  minAvgValue;
	                Log.debugLog(className , "generate" , "", "" , "OS percentage" + percentValueOS);
              	
	                if((percentValueOS) > percentComp)
              	{
              		Log.debugLog(className , "generate" , "", "" , "OS PERCENTAGE CONIDTION SATISFIED>=" + percentComp);
              		// Slowest-first ordering for the top-five loop.
              		analysisData.pageAnalysis.os = (HashMap<String, PageMetricBucket>) sort(analysisData.pageAnalysis.os);
              		double onloadTotalOS = 0; double countOS = 0;
              		int OSCounter = 0;
              		int flag = 0;
              		for (String bName : analysisData.pageAnalysis.os.keySet()) 
              		{
              			if (OSCounter < 5) 
                    {
              				
              				if((double) (analysisData.pageAnalysis.os.get(bName).getAverageValue() - minAvgValue) / minAvgValue > percentComp)
              				{
              					if(flag ==0){	  
              						// OS keys are used as display names directly, with no id
              						// lookup.
              						osNames += bName;
              						flag++;
              					}
              					else 
              						osNames +=  "," + bName;
              				}
              				// Bar value in seconds, rounded through `df`.
              				onloadDataSourceOS.add(bName, Double.parseDouble(df.format((analysisData.pageAnalysis.os.get(bName).getAverageValue())/1000.0)));
              				osDataSource.add(bName, analysisData.pageAnalysis.os.get(bName).count);
              				OSCounter++;
              			}
              			else 
              			{
              				Log.debugLog(className , "generate" , "", "" , "OS MORE THAN 5");
                      // OS buckets past the fifth feed the others bar and slice.
                      onloadTotalOS += (analysisData.pageAnalysis.os.get(bName).getAverageValue())/1000.0;
                      countOS += analysisData.pageAnalysis.os.get(bName).count;
              			}
                  }
	                    
                  if(onloadTotalOS != 0)
                  {
                  
                  // Average of the folded OS buckets' averages, in seconds.
                  double othersOnloadOS = (onloadTotalOS / (analysisData.pageAnalysis.os.size()-5));
                  onloadDataSourceOS.add("others", othersOnloadOS);
                  osDataSource.add("others", countOS);
                    
                  // Checked in milliseconds against the OS minimum.
                  if((othersOnloadOS * 1000 - minAvgValue) / minAvgValue > percentComp)
                  	osNames += "," + "others"; 
                  }
                  
              	}
            }
            //os ends

            
          	//CONNECTION TYPE
            TextColumnBuilder<String> connectionTypeColumn = col.column("Connection Type","Connection Type", type.stringType());
            TextColumnBuilder<Float> connectionTypePercentageColumn = col.column("Contribution","%",type.floatType());
            
            DRDataSource connectionTypeDataSource = new DRDataSource("Connection Type", "%");
           
            // Unlike the other dimensions, every connection-type bucket goes into its pie with no
            // size, spread or top-five limit; keys are numeric ids.
            for (String bName : analysisData.pageAnalysis.connectionType.keySet()) {
              connectionTypeDataSource.add(reportQuery.getConnectionTypeNameFromId(Integer.parseInt(bName)), analysisData.pageAnalysis.connectionType.get(bName).count);;
            }
           
            final Color MIDNIGHT_BLUE = new Color(82, 78, 145);
            final Color CLOUDS = new Color(248, 249, 249);
            final Color SILVER = new Color(192, 192, 192);
           
          	// Column styles passed to the report builder at the end.
          	StyleBuilder textStyle = stl.style(columnStyle).setVerticalTextAlignment(VerticalTextAlignment.MIDDLE).setFontSize(10);
          	StyleBuilder boldStyleText = stl.style(textStyle).setBorder(stl.pen1Point()).setBackgroundColor(CLOUDS);
          	
          	StyleBuilder columnTitleStyle = stl.style(boldStyleText).setBorder(stl.pen1Point()).setHorizontalTextAlignment(HorizontalTextAlignment.CENTER)
          
                             .setBackgroundColor(SILVER)
                             .bold();
          
            StyleBuilder logoStyle = stl.style(imageStyle);
            // Shared by the pie and bar chart titles.
            StyleBuilder ratingStyle = stl.style(columnStyle).bold().setFontSize(8).setForegroundColor(MIDNIGHT_BLUE);
          
            // Each pie uses the name column as key and the count column as value, so column field
            // names must match the data-source fields.
            PieChartBuilder browserPieChart = cht.pieChart().setTitle("Browser Wise Distribution of Page Hits").setStyle(ratingStyle).setKey(browserColumn).series(cht.serie(browserPercentageColumn)).setDataSource(browserDataSource).setShowPercentages(true).setShowLabels(true).setShowLegend(false);
            PieChartBuilder locationPieChart = cht.pieChart().setTitle("Location Wise Distribution of Page Hits").setStyle(ratingStyle).setKey(locationColumn).series(cht.serie(locationPercentageColumn)).setDataSource(locationDataSource).setShowPercentages(true).setShowLabels(true).setShowLegend(false);
            PieChartBuilder osPieChart = cht.pieChart().setTitle("OS Wise Distribution of Page Hits").setStyle(ratingStyle).setKey(osColumn).series(cht.serie(osPercentageColumn)).setDataSource(osDataSource).setShowPercentages(true).setShowLabels(true).setShowLegend(false);
            PieChartBuilder connectionTypePieChart = cht.pieChart().setTitle("Connection Type Wise Distribution").setStyle(ratingStyle).setKey(connectionTypeColumn).series(cht.serie(connectionTypePercentageColumn)).setDataSource(connectionTypeDataSource).setShowPercentages(true).setShowLabels(true).setShowLegend(false);
            
            TextColumnBuilder<String> item2 = col.column("","item2", type.stringType());
            // Percentile values are drawn as a curve over fixed percentile categories.
            TextColumnBuilder<Float> percentileSeries = col.column("onLoad","onLoad2",type.floatType());
            DRDataSource site = new DRDataSource("item2","onLoad2");
            // Each `Percentile` call sorts the shared value list again before picking its rank.
            site.add("50%", Percentile(50));
            site.add("70%", Percentile(70));
            site.add("75%", Percentile(75));
            site.add("80%", Percentile(80));
            site.add("85%", Percentile(85));
            site.add("90%", Percentile(90));
            site.add("99%", Percentile(99));
            LineChartBuilder  percentileCurve = cht.lineChart().setCategory(item2)
        				.series(cht.serie(percentileSeries))
        				.setDataSource(site);
         
            JasperReportBuilder report = report();
            String OUTPUT_DOC = Config.getWorkPath()+"/test_report"+System.currentTimeMillis()+".docx";
            Exporters.docxExporter(OUTPUT_DOC);
              
            StyleBuilder rowStyle = stl.style().setForegroundColor(MIDNIGHT_BLUE).setFont(stl.font().setFontSize(6));
            TextColumnBuilder<String> item3 = col.column("Browser","Browser",type.stringType());
            // Value column named after the metric but bound to the `onLoad` field of
            // `onloadDataSourceBrowser`.
            TextColumnBuilder<Float> quantityValueBrowser = col.column(options.metricName+"(sec)","onLoad",type.floatType());
            // Bar chart
            BarChartBuilder barChart = cht.barChart().setTitle("Browser Wise Avg. "+options.metricName+"(sec)").setStyle(ratingStyle).setShowPercentages(false).setShowValues(true).setStyle(rowStyle)
              .setCategory(item3)
              .series(cht.serie(quantityValueBrowser))
              .setDataSource(onloadDataSourceBrowser);
          
            TextColumnBuilder<String> item4 = col.column("Location","Location",type.stringType());
            TextColumnBuilder<Float> quantityValueLocation = col.column(options.metricName+"(sec)","onLoad",type.floatType());
            // Location bars read `onloadDataSourceLocation`, filled only when the location spread
            // check passed.
            BarChartBuilder barChart2 = cht.barChart().setTitle("Location Wise Avg. "+options.metricName+"(sec)").setStyle(ratingStyle).setShowPercentages(false).setShowValues(true).setStyle(rowStyle)
                .setCategory(item4)
                .series(cht.serie(quantityValueLocation))
                .setCategoryAxisFormat(cht.axisFormat().setLabel("Location")).setDataSource(onloadDataSourceLocation);
           
            TextColumnBuilder<String> item5 = col.column("OS","OS",type.stringType());
            TextColumnBuilder<Float> quantityValueOS = col.column(options.metricName+"(sec)","onLoad",type.floatType());
            // OS bars read `onloadDataSourceOS`, filled under the same condition for OS.
            BarChartBuilder barChart3 = cht.barChart().setTitle("OS Wise Avg. "+options.metricName+"(sec)").setStyle(ratingStyle).setShowPercentages(false).setShowValues(true).setStyle(rowStyle)
                .setCategory(item5)
                .series(cht.serie(quantityValueOS))
                .setCategoryAxisFormat(cht.axisFormat().setLabel("OS")).setDataSource(onloadDataSourceOS);
           
            DRDataSource bucketAnalysis = new DRDataSource("range", "pages");
            bucketAnalysis.add("<5%", analysisData.pageAnalysis._5Bucket.count);
            bucketAnalysis.add("5% - 15%", analysisData.pageAnalysis._5To15Bucket.count);
            bucketAnalysis.add("15% - 50%", analysisData.pageAnalysis._15To50Bucket.count);
            bucketAnalysis.add(">50%", analysisData.pageAnalysis.moreThan50Bucket.count);
          
            String summary = "";
            String notes = "";
            String domainAnalysis = "";
            String resourceAnalysis = "";
            
            // The summary reports deviating pages when fewer than 60% of analyzed pages sit in the
            // within-5% bucket. For example, 200 analyzed pages with 100 within 5% gives 100 <
            // 120, so the text says 100 pages deviate.
            if (analysisData.pageAnalysis._5Bucket.count < 0.6 * analysisData.pageAnalysis.analyzedPages) {
              summary = "Out of a total of " + analysisData.pageAnalysis.totalPages + " pages, " + (analysisData.pageAnalysis.analyzedPages - analysisData.pageAnalysis._5Bucket.count) + " pages have " + options.metricName + " deviating from  the threshold " + toSec(analysisData.metric_baseline_value) + " sec substantially";
            } else {
              summary = "Out of a total of " + analysisData.pageAnalysis.totalPages + " pages A large % of pages were within the threshold range of +-5% for " + options.metricName;
            } 
            // Warns when analyzed pages fall below the configured percent of all pages. For
            // example, a threshold of 10 with 1000 pages warns below 100 analyzed.
            if (analysisData.pageAnalysis.analyzedPages < AARConfig.SAMPLE_SIZE_THRESHOLD / 100.0 * analysisData.pageAnalysis.totalPages) {
              notes = "Warning: Sample size is too small and analysis must be seen in that context";
            }
            
            // Shared across the domain and resource loops below; -1 marks no duration or baseline,
            // which picks the short cause sentence.
            String issue = null;
            String issue1 = null;
            double duration = -1.0D;
            double baseline = -1.0D;
                      
            // Orders resources by high-duration count, largest first, so both the per-domain lists
            // and the final resource pass see the worst resources first.
            analysisData.resourceAnalysis.resources = (HashMap<String, RumResourceDTO>) sortResourceHighDurationCount(analysisData.resourceAnalysis.resources);

            // Domain name to its resource names, each list in the sorted order built above.
            Map<String, ArrayList<String> > resources = new HashMap < > ();

         		
      			analysisData.resourceAnalysis.resources = (HashMap<String, RumResourceDTO>) sortResourceHigDurationCount(analysisData.resourceAnalysis.resources);

            // Groups resources by domain; the first resource of a domain creates its list, and
            // later ones append.
            for (String resource: analysisData.resourceAnalysis.resources.keySet()) {
              RumResourceDTO r = analysisData.resourceAnalysis.resources.get(resource);
              if (resources.containsKey(r.domainName)) {
                ArrayList < String > list = resources.get(r.domainName);
                list.add(r.resourceName);
                resources.put(r.domainName, list);
              } else {
                ArrayList < String > list = new ArrayList < String > ();
                list.add(r.resourceName);
                resources.put(r.domainName, list);

              }
            }
            // Must run before `sortWeightedScore`, because it creates and fills `weightageScore`.
            weightage();
            // Highest score first; domains that got no score are absent and so never analyzed.
            weightageScore = sortWeightedScore(weightageScore);
            int countOfDomain =1;
            // Walks at most `TOP` scored domains; the counter advances even for domains that fail
            // the high-duration test.
            for (Map.Entry <String,Integer> domainEntry : weightageScore.entrySet()) {
            	if(countOfDomain > TOP)
            		break;
           
              String dName = domainEntry.getKey();
              RumDomainDTO dDTO = analysisData.resourceAnalysis.domains.get(dName);
              // A domain is written up only if its high-duration share exceeds the configured
              // percent. For example, with 20% and 50 instances it needs more than 10.
              if (dDTO.highDurationCount > ((HIGH_DURATION_RESOURCE_COUNT_PCT/100.0)*dDTO.totalCount)) {
                
                domainAnalysis += "\n - Domain " + dName + " had '" + dDTO.highDurationCount + "' instances out of '" + dDTO.totalCount + "' instances of high duration resources. " +
                  "The average value of 'duration' for resources from this domain was '" + toSec((dDTO.responseTime.getAverageValue() * 1.0)) + "' sec as against the avg trend value '" +
                 toSec(dDTO.threshold) + "'sec.";
                RumDomainDTO dtoObj = analysisData.resourceAnalysis.domains.get(dName);
                // For an unknown issue type, no cause sentence is added to the domain line.
                if (dtoObj.issueType != RumPageResourceAnalyzer.ISSUE_TYPE_UNKNOWN) { // Other issue
                  switch (dtoObj.issueType) {
                  // A server issue is explained by average wait time against the wait threshold.
                  case RumPageResourceAnalyzer.ISSUE_TYPE_SERVER:
                    issue1 = "FirstByte Time";
                    duration = dtoObj.waitTime.getAverageValue() * 1.0;
                    baseline = dtoObj.waitThreshold;
                    break;
                  // A network issue is explained by average download time against the download
                  // threshold.
                  case RumPageResourceAnalyzer.ISSUE_TYPE_NETWORK:
                    issue1 = "Download Time";
                    duration = dtoObj.downloadTime.getAverageValue() * 1.0;
                    baseline = dtoObj.downloadThreshold;
                    break;
                  default:
                    baseline = -1;
                    duration = -1;
                    break;
                  }

                  // A positive baseline means a matching case set real values, so the sentence
                  // quotes both durations; otherwise only the issue name is given.
                  if (baseline > 0) {
                    domainAnalysis += "This seems to be due to '" + RumPageResourceAnalyzer.issueTypesStr[dtoObj.issueType] + "' issue as avg '" + issue1 +
                      "' value was '" + toSec(duration) + "' sec which is  deviated from trend avg '" + toSec(baseline) + "' sec.";
                  } else {
                    domainAnalysis += "This seems to be due to '" + RumPageResourceAnalyzer.issueTypesStr[dtoObj.issueType] + "' issue.";
                  }

                }
                
                // A domain with no resource list, or a missing resource entry, throws
                // `NullPointerException` inside the loop; it is logged, and the newline after the
                // domain is still added.
                try {
                	
                	ArrayList < String > list = resources.get(dName);
                	
                  int counter = 1;
                  for (String resourceName: list) {
                    // A null resource name is replaced by a backslash before the `domain/resource`
                    // lookup key is built.
                    if (resourceName == null)
                      resourceName = "\\";

                    // Resources are keyed by domain name, a slash and resource name.
                    RumResourceDTO rDTO = analysisData.resourceAnalysis.resources.get(dName + "/" + resourceName);

                    if (rDTO.highDurationCount > (HIGH_DURATION_RESOURCE_COUNT_PCT/100.0) * rDTO.totalCount) {
                      // Marked even when the per-domain cap below stops it from being listed, so
                      // the final pass skips it as well.
                      rDTO.reported = true;
                    
                      // Lists at most `TOP` qualifying resources per domain.
                      if (counter <= TOP) {
                    	  
                        domainAnalysis += "\n         Resource " + resourceName + " had '" + rDTO.highDurationCount + "' instances out of '" +
                          rDTO.totalCount + "' instances with high duration. " + "The average value of 'duration' for resource was '" +
                           toSec((rDTO.responseTime.getAverageValue() * 1.0)) + "' sec";
                        counter++;
                        // New resources have no trend value, so the sentence just ends.
                        if (rDTO.isNew == false) {
                          domainAnalysis += " as against the avg trend value '" + toSec(rDTO.thresholdValue) + "' sec.";
                        } else {
                          domainAnalysis += ".";
                        }

                        RumResourceDTO rtoObj = rDTO;

                        // Same cause logic as for domains, using the resource's own wait or
                        // download data.
                        if (rtoObj.issueType != RumPageResourceAnalyzer.ISSUE_TYPE_UNKNOWN) { // Other issue
                          switch (rtoObj.issueType) {
                          case RumPageResourceAnalyzer.ISSUE_TYPE_SERVER:
                            issue = "FirstByte Time";
                            duration = rtoObj.waitTime.getAverageValue() * 1.0;
                            baseline = rtoObj.waitThreshold;
                            break;
                          case RumPageResourceAnalyzer.ISSUE_TYPE_NETWORK:
                            issue = "Download Time";
                            duration = rtoObj.downloadTime.getAverageValue() * 1.0;
                            baseline = rtoObj.downloadThreshold;
                            break;
                          default:
                            baseline = -1;
                            duration = -1;
                            break;
                          }
                          if (baseline > 0) {
                            domainAnalysis += "This seems to be due to '" + RumPageResourceAnalyzer.issueTypesStr[rtoObj.issueType] + "' issue as avg '" + issue + "' value was '" +
                            		toSec(duration) + "' sec which is  deviated from trend avg '" + toSec(baseline) + "' sec.";
                          } else {
                            domainAnalysis += "This seems to be due to '" + RumPageResourceAnalyzer.issueTypesStr[rtoObj.issueType] + "' issue.";
                          }
                        }
                      }
                    }

                  }
                } catch (NullPointerException n) {
                  Log.stackTraceLog(className, "", "", "" , "Exception - ", n);
                }
                // Blank line between domain blocks.
                domainAnalysis += "\n";
              }
              countOfDomain++;
            }
        
          // Final pass over resources not already written under a domain.
          int resourceCount = 1;
            for (String resource: analysisData.resourceAnalysis.resources.keySet()) {
              // Only the first `TOP` keys in sorted order are examined; already-reported resources
              // still use up a slot.
              if(resourceCount > TOP)
          		break;
              if (resource == null)
                resource = "\\";
              RumResourceDTO r = analysisData.resourceAnalysis.resources.get(resource);
              // Skips resources listed in the domain section and those below the high-duration
              // share.
              if(!r.reported && (r.highDurationCount > ((HIGH_DURATION_RESOURCE_COUNT_PCT/100.0)*r.totalCount))){
                resourceAnalysis += "\n         Resource " + resource + " had '" + r.highDurationCount + "' instances out of '" +
                  r.totalCount + "' instances with high duration. " + "The average value of 'duration' for resource was '" + 
                  toSec((r.responseTime.getAverageValue() * 1.0)) + "' sec";

                // Resources without a trend value get no comparison.
                if (r.isNew == false) {
                  resourceAnalysis += " as against the avg trend value '" + toSec(r.thresholdValue) + "' sec.";
                } else {
                  resourceAnalysis += ".";
                }

                RumResourceDTO rtoObj = r;

                // Same server and network cause selection as above.
                if (rtoObj.issueType != RumPageResourceAnalyzer.ISSUE_TYPE_UNKNOWN) { // Other issue
                  switch (rtoObj.issueType) {
                  case RumPageResourceAnalyzer.ISSUE_TYPE_SERVER:
                    issue = "FirstByte Time";
                    duration = rtoObj.waitTime.getAverageValue() * 1.0;
                    baseline = rtoObj.waitThreshold;
                    break;
                  case RumPageResourceAnalyzer.ISSUE_TYPE_NETWORK:
                    issue = "Download Time";
                    duration = rtoObj.downloadTime.getAverageValue() * 1.0;
                    baseline = rtoObj.downloadThreshold;
                    break;
                  default:
                    baseline = -1;
                    duration = -1;
                    break;
                  }
                  if (baseline > 0) {
                    resourceAnalysis += "This seems to be due to '" + RumPageResourceAnalyzer.issueTypesStr[rtoObj.issueType] + "' issue as avg '" + issue + "' value was '" +
                    		toSec(duration) + "' sec which is  deviated from trend avg '" + toSec(baseline) + "' sec.";;
                  } else {
                    resourceAnalysis += "This seems to be due to '" + RumPageResourceAnalyzer.issueTypesStr[rtoObj.issueType] + "' issue.";
                  }
                }              
              }
              resourceCount++;
            }
            
            String path = System.getProperty("NS_WDIR");
            // Logo path built from the `NS_WDIR` system property.
            String logoPath = path + "/webapps/netvision/images/cav_new_logo.png";
            
            // Opening block: logo, title with the metric, page name, channel, the caller's start
            // and end strings, and the summary.
            MultiPageListBuilder mp = cmp.multiPageList(cmp.image(logoPath).setDimension(15,35).setStyle(logoStyle) ,cmp.verticalGap(5), cmp.text("Page Performance - Auto Analysis Report("+ options.metricName + ")").setStyle(titleStyle).setHorizontalTextAlignment(HorizontalTextAlignment.CENTER), cmp.verticalGap(3),cmp.text("Page Name:" +options.pageName.trim()).setHorizontalTextAlignment(HorizontalTextAlignment.LEFT).setStyle(boldNavyStyle),
                cmp.text("Channel:" + options.channel).setStyle(boldNavyStyle),
                cmp.text("Duration:"+ startTimeStamp+"-"+endTimeStamp).setStyle(boldNavyStyle),
                cmp.line() ,cmp.line(),
                cmp.text("Summary:").setHorizontalTextAlignment(HorizontalTextAlignment.LEFT).setStyle(boldNavyStyle),
                cmp.text(summary).setStyle(bigStyle), cmp.line()
              
              );
          
            // The browser text and charts appear only when at least one browser bucket was named
            // above.
            if(!browserNames.equals("")){
            	String browserString = "The metric value deviation from threshold has been observed in browser -"+ browserNames +". "
                		+ "The problem could be specific to it."
                		+ "Below is the distribution by Browser.";
               	mp.add(cmp.verticalGap(4));
              	mp.add(cmp.text(browserString).setHorizontalTextAlignment(HorizontalTextAlignment.LEFT).setStyle(summaryStyle));
              	mp.add(cmp.verticalGap(20));
              	mp.add(cmp.horizontalFlowList(barChart, browserPieChart));
                mp.add(cmp.verticalGap(40),cmp.line());
              }

            // The location section appears under the same rule for locations.
            if(!locationDesc.equals("")){
            	String locationString = "The metric value deviation from threshold has been observed in location -"+ locationDesc +". "
                		+ "The problem could be specific to it."
                		+ "Below is the distribution by Location.";
             	mp.add(cmp.verticalGap(4));
             	mp.add(cmp.text(locationString).setHorizontalTextAlignment(HorizontalTextAlignment.LEFT).setStyle(summaryStyle));
             	mp.add(cmp.verticalGap(20));
             	mp.add(cmp.horizontalFlowList(barChart2, locationPieChart));
               mp.add(cmp.verticalGap(40),cmp.line());
              }

            // The OS section appears under the same rule for OS names.
            if(!osNames.equals("")){
            	String osString = "The metric value deviation from threshold has been observed in operating system -"+ osNames +". "
                		+ "The problem could be specific to it."
                		+ "Below is the distribution by Operating System.";
               	mp.add(cmp.verticalGap(4));
              	mp.add(cmp.text(osString).setHorizontalTextAlignment(HorizontalTextAlignment.LEFT).setStyle(summaryStyle));
              	mp.add(cmp.verticalGap(20));
              	mp.add(cmp.horizontalFlowList(barChart3, osPieChart));
                mp.add(cmp.verticalGap(40),cmp.line());
              }
           
            // The sample-size warning in `notes` is shown only inside the domain section.
            if (!domainAnalysis.equalsIgnoreCase("")) {
              mp.add(
                cmp.text(" DOMAIN ANALYSIS").setStyle(boldNavyStyle).setHorizontalTextAlignment(HorizontalTextAlignment.CENTER),
                cmp.text(notes).setStyle(small), cmp.verticalGap(5),
                cmp.text(domainAnalysis), cmp.verticalGap(5)
              );
            }

            // Resource section for high-duration resources not covered under a domain.
            if (!resourceAnalysis.equalsIgnoreCase("")) {
              mp.add(
                cmp.text(" RESOURCE ANALYSIS").setStyle(boldNavyStyle).setHorizontalTextAlignment(HorizontalTextAlignment.CENTER), cmp.verticalGap(5),
                cmp.text(resourceAnalysis)
              );
            }
            
            // All content sits in the summary band as one multi-page list; the footer repeats the
            // title on every page.
            report.setColumnStyle(boldStyleText)
                  .setColumnTitleStyle(columnTitleStyle)
                  .summary(mp)
                  .pageFooter(cmp.horizontalFlowList(cmp.text("\u00a9 2020,Example Corp"), cmp.text("Page Performance - Auto Analysis Report (" + options.metricName + ")")));

            // Returned unexported; `main` writes it as DOCX or PDF.
            return report;
          }
          
  /**
   * Nearest-rank lookup on the sorted values. The rank is ceil(p/100 * n), clamped to n, and its
   * value sits at index rank - 1. With n = 10, p = 50 gives rank 5, the fifth value, and p = 99
   * gives rank 10, the last. An empty or null list ends in the catch and returns 0.
   */
  public long Percentile(double percentile) {
	   // The value list held by `analysisData` is sorted in place, so later readers see it sorted.
	   List<Long> valueList = analysisData.pageAnalysis.percentileMetricValueList;
	   Collections.sort(valueList);
	   
	   try {
	   int index = (int) Math.ceil(percentile / 100.0 * valueList.size());
	   // the rank is 1-based and can reach the list size, whose value is the last
	   index = Math.min(index, valueList.size()) - 1;
	   return valueList.get(index);
	   } catch(Exception e) {
		   return 0;
	   }
	}

         
          /**
           * Needs `pageBaseline` set by `loadBaseline`; returns one row of averaged navigation
           * phases and one baseline row for the same eight fields.
           */
          public DRDataSource getNavigationTimelineDS() {
            RumPageDTO d = analysisData.pageAnalysis;
            DRDataSource site = new DRDataSource("item", "nav1", "nav2", "nav3", "nav4", "nav5", "nav6", "nav7", "nav8");
            // Eight phase averages from the page analysis, in the data-source field order.
            site.add("Report Duration", d.redirect.getAverageValue(), d.appCache.getAverageValue(), d.dns.getAverageValue(), d.tcp.getAverageValue(), d.request.getAverageValue(), d.response.getAverageValue(), d.frontEndProcessing.getAverageValue(), d.onLoad.getAverageValue());
            
            // baseline: the page baseline has redirect, wait (the request phase) and onLoad; -1 where it has no value
            site.add("Baseline", pageBaseline.getRedirection_time(), -1L, -1L, -1L, pageBaseline.getWait(), -1L, -1L, pageBaseline.getOnLoad());

            return site;
          }
    
          /**
           * Parses JSON into the shared static `options`. A parse error prints a stack trace and
           * returns false; otherwise the result is whatever `validate` reports.
           */
          boolean fillOptions(String data) {
            Gson gson = new Gson();
            try {
              options = gson.fromJson(data, RumAnalyzeScriptFilter.class);
            } catch (Exception ex) {
              ex.printStackTrace(System.out);
              return false;
            }
            return options.validate();
          }

          /**
           * Takes seconds, subtracts 604800 (7 × 86400), formats in the system zone, keeps the
           * date part at 00:00:00, and parses back. The result is the start of the day seven days
           * earlier, in seconds.
           */
          static long getLastWeekLastDaySec(long currentTime) {
          
            String dateStr = ExecutionDateTime.convertDateTimeStampToFormattedString((currentTime - 604800) * 1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
            String[] date = dateStr.split(" ");
            dateStr = date[0] + " " + "00:00:00";
            long epoch = ExecutionDateTime.convertFormattedDateToMilliscond( dateStr, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset())/1000;
            
            return epoch;
          }

        /**
         * Reads the page and domain baseline JSON files under `NS_WDIR` + `/webapps/sys/` and sets
         * `pageBaseline` and `domainBaseline`. It needs `options` already filled, since it uses
         * the page names.
         */
        public void loadBaseline() 
          {
          	//reading the baseline from json file
              StringBuilder contentBuilder = new StringBuilder();

              // Read from the environment, while the constructor and `generate` read a system
              // property of the same name.
              String cavPath = System.getenv("NS_WDIR");

              String relativePath = "/webapps/sys/";
              String pageBaselineFile = "nv_page_baseline.json";
              String domainBaselineFile = "nv_domain_baseline.json";
              Stream < String > stream = null;
              Stream < String > stream1 = null;
              
              try {
                // This will be used for page
                stream = Files.lines(Paths.get(cavPath + relativePath + pageBaselineFile));
                
                // Lines are joined without separators, which JSON parsing tolerates.
                stream.forEach(s -> contentBuilder.append(s));
                ObjectMapper mapper = new ObjectMapper();
                
                // Page baselines are keyed by page id as a string.
                Map<String, NVPageBaselineDTO> pageBaselineMap = mapper.readValue(contentBuilder.toString(), new TypeReference<Map<String, NVPageBaselineDTO>>() {});
                
                // Page names are comma-separated; a null page name throws here and falls into the
                // catch defaults.
                String[] pages = options.pageName.split(",");
                NVReportQuery query = new NVReportQuery();
                
                boolean found=false;
                
                // this will check if any of the pages opted is present in baseline or not, if yes than this will use that baseline if more than one is present than first one will be choosen.
                if(!pages[0].equalsIgnoreCase("ALL"))
                {
                  for(String page: pages)
                  {
                    // Each name is resolved to its id, and the first name with a baseline wins.
                    int pageId = query.getPageId(page);
                    if(pageBaselineMap.containsKey((String.valueOf(pageId))))
                    {
                      pageBaseline = pageBaselineMap.get(String.valueOf(pageId));
                      Log.debugLog(className , "loadBaseline", "", "" , "BASELINE CHOOSEN- " + page);
                      System.out.println("BASELINE CHOOSEN " + page);
                      found = true;
                      break;
                    }
                  }
                }
                else if(pages[0].equalsIgnoreCase("ALL"))
                {
                    pageBaseline = pageBaselineMap.entrySet().iterator().next().getValue();  //only assigning first baseline.
                }
                
                // Reached for ALL and for named pages without a baseline; both fall back to the
                // first entry. An empty map makes `next()` throw, which the catch handles.
                if(!found)
                  pageBaseline = pageBaselineMap.entrySet().iterator().next().getValue();  //only assigning first baseline.
                
                if(pageBaseline == null)
                	pageBaseline = new NVPageBaselineDTO();

                // This will be used for domain
                StringBuilder domainContentBuilder = new StringBuilder();
                stream1 = Files.lines(Paths.get(cavPath + relativePath + domainBaselineFile));
                stream1.forEach(s -> domainContentBuilder.append(s));
                domainBaseline = mapper.readValue(domainContentBuilder.toString(), new TypeReference<Map<String, NVDomainBaselineDTO>>() {});
                
                // An empty domain file is treated like a missing one, so the handler receives
                // null.
                if (domainBaseline.size() == 0) {
                  domainBaseline = null;
                }
                
              } catch (Exception ex) 
              { 
            	  // On any read or parse failure, the report still runs, with an empty page
            	  // baseline and no domain baseline.
            	  domainBaseline = null;
            	  pageBaseline = new NVPageBaselineDTO();
					Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
              } finally {
            	  
                // Closes both line streams whether or not reading succeeded.
                if (stream != null)
                  stream.close();
                if (stream1 != null)
                  stream1.close();
              }
            }
          
            /**
             * Returns false for null or invalid options, or when no data was fetched. Config
             * values that are missing or not numeric throw `NumberFormatException` to the caller.
             */
            public boolean parseArguments(String data) throws IOException, SQLException, DRException
            {
              if(data == null || fillOptions(data) == false )
              {
                  return false;
               }
              // The three thresholds are static, so they hold for every instance until the next
              // call.
              BUCKET_SIZE = Integer.parseInt(Config.getValue("BUCKET_SIZE"));
              HIGH_BUCKET_MEMBER_DIFF_PCT = Double.parseDouble(Config.getValue("HIGH_BUCKET_MEMBER_DIFF_PCT"));
              HIGH_DURATION_RESOURCE_COUNT_PCT = Double.parseDouble(Config.getValue("HIGH_DURATION_RESOURCE_COUNT_PCT"));
              
              // Runs after the first `fillOptions`, because it reads `options.pageName`.
              loadBaseline();
              
              // Parses the same JSON again, giving `options` a fresh object; the result is not
              // checked.
              fillOptions(data);
            
              // Fetches the raw analysis data for the window; a null result ends setup with false.
              RumAnalyzeDataService rumAnalyzeDataService = new RumAnalyzeDataService(options, startTime, endTime); 
              ArrayList analyzeData = rumAnalyzeDataService.getAnalyzeData();
              if(analyzeData == null)
                  return false;
              
              // The handler combines the data, page baseline, metric name and domain baselines;
              // `generate` reads everything from it.
              analysisData = new RumAnalysisHandler(analyzeData, pageBaseline, options.metricName, domainBaseline);
          	
            	return true;
            }

            /**
             * Orders buckets by average, slowest first; `Collections.sort` is stable, so ties keep
             * their input order, and the `LinkedHashMap` keeps the result.
             */
            public Map < String, PageMetricBucket > sort(HashMap < String, PageMetricBucket > unsortMap) {

              List < Map.Entry < String, PageMetricBucket >> list =
                new LinkedList < Map.Entry < String, PageMetricBucket >> (unsortMap.entrySet());

              Collections.sort(list, new Comparator < Map.Entry < String, PageMetricBucket >> () {
                public int compare(Map.Entry < String, PageMetricBucket > o1,
                  Map.Entry < String, PageMetricBucket > o2) {
                  return (int)(o2.getValue().getAverageValue() - o1.getValue().getAverageValue());
                }
              });

              Map < String, PageMetricBucket > sortedMap = new LinkedHashMap < String, PageMetricBucket > ();
              for (Map.Entry < String, PageMetricBucket > entry: list) {
                sortedMap.put(entry.getKey(), entry.getValue());
              }

              return sortedMap;
            }
                        
            /**
             * Same pattern, ordering domains by high-duration count, largest first.
             */
            public Map < String, RumDomainDTO > sortDomainHighDurationCount(HashMap < String, RumDomainDTO > unsortMap) {

              List < Map.Entry < String, RumDomainDTO >> list =
                new LinkedList < Map.Entry < String, RumDomainDTO >> (unsortMap.entrySet());

              Collections.sort(list, new Comparator < Map.Entry < String, RumDomainDTO >> () {
                public int compare(Map.Entry < String, RumDomainDTO > o1,
                  Map.Entry < String, RumDomainDTO > o2) {
                  return (int)(o2.getValue().highDurationCount - o1.getValue().highDurationCount);
                }
              });

              Map < String, RumDomainDTO > sortedMap = new LinkedHashMap < String, RumDomainDTO > ();
              for (Map.Entry < String, RumDomainDTO > entry: list) {
                sortedMap.put(entry.getKey(), entry.getValue());
              }

              return sortedMap;
            }
        
            /**
             * Orders resources by high-duration count, largest first, in a `LinkedHashMap`.
             */
            public Map < String, RumResourceDTO > sortResourceHighDurationCount(HashMap < String, RumResourceDTO > unsortMap) {

              List < Map.Entry < String, RumResourceDTO >> list =
                new LinkedList < Map.Entry < String, RumResourceDTO >> (unsortMap.entrySet());

              Collections.sort(list, new Comparator < Map.Entry < String, RumResourceDTO >> () {
                public int compare(Map.Entry < String, RumResourceDTO > o1,
                  Map.Entry < String, RumResourceDTO > o2) {
                  return (int)(o2.getValue().highDurationCount - o1.getValue().highDurationCount);
                }
              });

              Map < String, RumResourceDTO > sortedMap = new LinkedHashMap < String, RumResourceDTO > ();
              for (Map.Entry < String, RumResourceDTO > entry: list) {
                sortedMap.put(entry.getKey(), entry.getValue());
              }

              return sortedMap;
            }
          
            /**
             * Stores the largest bucket average and its key in the shared fields; an empty map
             * makes `Collections.max` throw `NoSuchElementException`.
             */
            public void findMax(HashMap<String, PageMetricBucket> unsortMap){
            	Comparator<Entry<String, PageMetricBucket>> valueComparator = new Comparator<Entry<String, PageMetricBucket>>() {  
            		   public int compare(Entry<String, PageMetricBucket> e1, Entry<String, PageMetricBucket> e2) {  
            				long v1 = e1.getValue().getAverageValue();
            				long v2 = e2.getValue().getAverageValue();  
            				return (int)(v1 - v2);  
            		   }  
            		}; 

            		//Obtain an entry with maximum value  
            		Entry<String, PageMetricBucket> entryWithMaxValue = Collections.max(unsortMap.entrySet(), valueComparator);  
            
            		 maxAvgValue = entryWithMaxValue.getValue().getAverageValue();
            		 keyMaxAvgValue = (Collections.max(unsortMap.entrySet(), valueComparator)).getKey();
              }
          
              /**
               * Stores the smallest bucket average and its key; an empty map makes
               * `Collections.min` throw `NoSuchElementException`.
               */
              public void findMin(HashMap<String, PageMetricBucket> unsortMap){
            	Comparator<Entry<String, PageMetricBucket>> valueComparator = new Comparator<Entry<String, PageMetricBucket>>() {  
            		   public int compare(Entry<String, PageMetricBucket> e1, Entry<String, PageMetricBucket> e2) {  
            				long v1 = e1.getValue().getAverageValue();
            				long v2 = e2.getValue().getAverageValue();  
            				return (int)(v1 - v2);  
            		   }  
            			}; 

            			//Obtain an entry with minimum value  
            			Entry<String, PageMetricBucket> entryWithMinValue = Collections.min(unsortMap.entrySet(), valueComparator);  
            
            			minAvgValue = entryWithMinValue.getValue().getAverageValue();
            			keyMinAvgValue = (Collections.min(unsortMap.entrySet(), valueComparator)).getKey();
              }
              
              /**
               * Orders domains by score, largest first; for example, {a=200, b=350} becomes b, a.
               */
              @SuppressWarnings("unchecked")
              public Map<String, Integer> sortWeightedScore(Map<String, Integer> unsortMap) 
              {
          		Comparator<Entry<String, Integer>> comp = new Comparator<Entry<String, Integer>>()  
          		{

					@Override
          		public int compare(Entry<String, Integer> e1, Entry<String, Integer> e2) {
          			return e2.getValue() - e1.getValue();
          			
           }};
           List<Map.Entry<String, Integer>> list =
              new LinkedList<Map.Entry<String, Integer>>(unsortMap.entrySet());

              Collections.sort(list,comp);

              Map<String, Integer> sortedMap = new LinkedHashMap<String, Integer>();
              for (Iterator<Entry<String, Integer>> it = list.iterator(); it.hasNext();) {
              Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) it.next();
              sortedMap.put(entry.getKey(), entry.getValue());
              }

           	return sortedMap;
              }
              
              /**
               * Same ordering as `sortResourceHighDurationCount`, but it accepts any `Map`.
               */
              public Map<String, RumResourceDTO> sortResourceHigDurationCount(Map<String, RumResourceDTO> unsortMap) {

                  Comparator<Entry<String, RumResourceDTO>> comp = new Comparator<Entry<String, RumResourceDTO>>() {
                      @Override
                      public int compare(Entry<String, RumResourceDTO> e1,
                              Entry<String, RumResourceDTO> e2) {
                          return (int) (e2.getValue().highDurationCount -  e1.getValue().highDurationCount);
                      }
                  };
                  List<Entry<String, RumResourceDTO>> list = new LinkedList<Entry<String, RumResourceDTO>>(unsortMap.entrySet());

                  Collections.sort(list, comp);

                  Map<String, RumResourceDTO> sortedMap = new LinkedHashMap<String, RumResourceDTO>();
                  for (Entry<String, RumResourceDTO> entry : list) {
                      sortedMap.put(entry.getKey(), entry.getValue());
                  }

                  return sortedMap;

              }
              /**
               * Scores domains in two steps. First, each domain's impacted page-view share sets a
               * weight in `weightage`. Then only domains whose average duration rose at least 50%
               * over baseline get a score in `weightageScore`.
               */
              public void weightage()
              {
            	  
            	for(String dname: analysisData.resourceAnalysis.domains.keySet())
              	{
              		RumDomainDTO d = analysisData.resourceAnalysis.domains.get(dname);
              		// Share of page views affected; for example, 65 of 100 gives 0.65.
              		float percentage = (float) (d.impactedPageViews * 1.0 /d.pageViews);
              		if(percentage >= 0.5)
              		{
              			// Half or more: banded weights from `weightageScoreCalculation`; 0.65
              			// falls in the second band and gets 200.
              			weightageScoreCalculation(percentage, dname);
              		}
              		else
              		{
              			// Below half, the weight is the share as a whole percent; for example, 0.3
              			// gives 30.
              			weightage.put(dname, (int)(100*percentage));
              		}

              	}
            	// Rebuilt on each call, so scores from an earlier run do not carry over.
            	weightageScore = new HashMap<>();
          		for(String d: analysisData.resourceAnalysis.domains.keySet())
          		{
          			try {
          			
          			Log.debugLog(className, "weightage", "", "", "DOMAIN" + d);
          			RumDomainDTO domain = analysisData.resourceAnalysis.domains.get(d);
        	          double duration = domain.responseTime.getAverageValue();
        				
        	          
        	          // A zero average duration drops the domain from `weightage` and gives it no
        	          // score.
        	          if(duration == 0){
      						Log.debugLog(className, "weightage", "", "", "Domain - " + d + " has avgValue 0, discarding");
        	        	  
        	        	  weightage.remove(d);
        	        	  continue;
        	          }
        	          double baseline = domain.baseline.getDuration();
        	          double timediff = duration - baseline;
        	          if(timediff > 0) {
        	            // Rise relative to baseline; for example, an average of 900 against a
        	            // baseline of 400 gives 125%.
        	            double percentRise = (timediff / baseline) * 100.0;
        	            
        	            int currWeightage = weightage.get(d);
        	            
        	            Log.debugLog(className, "weightage", "", "", "FINAL WEIGHTAGE TO BE ADDED - " + d + ", weightage - " + 
        							currWeightage + ", avg Baseline - " + baseline + ", avg value - " + duration + ", diff - " + percentRise+ "%");
        							
        	            // Rises below 50% leave the domain without a score, so it is left out of
        	            // the domain analysis.
        	            if(percentRise >= 50.0)
        	            {
        	            	weightageCalculation(percentRise,d, currWeightage);
        	            }
        
        	          } else {
        	            // No rise over baseline removes the domain's weight.
        	            weightage.remove(d);
        	          }
          			}catch (Exception e){
          				// A failure for one domain is logged, and the loop continues with the
          				// next.
          				Log.stackTraceLog(className, "", "", "", "Exception - ", e);
          			}
          		}
              }
              /**
               * Rises fall into 50-point bands from 50 up to 1050, with weights 100, 200, … 2000;
               * the score averages that weight with the current one. For example, a current weight
               * of 200 and a rise of 125 fall in the 100–150 band, giving (200 + 200) / 2 = 200.
               */
              public void weightageCalculation( double percentRise, String d, int currWeightage)
              {
            	  int weight = 100;
          		for (int i = 50; i <= 1000; i += 50) 
          			{
          		 	if(percentRise >= i && percentRise < (i+50))
          		 	{
          				weightageScore.put(d, (currWeightage+weight)/2);
          		 	}
          		 	weight += 100;
          			}
              }
              
              /**
               * Shares fall into bands of one tenth starting at 0.5, with weights rising by 100
               * per band; for example, 0.65 falls in the 0.6–0.7 band and gets 200.
               */
              public void weightageScoreCalculation(float percentage, String d)
              {
            	  int ratio = 100;
            	for (float i = 0.5f; i <= 1.0f; i += 0.1f) 
      			{
      			if(percentage >= i && percentage < (i+0.1f))
      			{
      				weightage.put(d, ratio);
      			}
      			 ratio += 100;
      			}
              }
              /**
               * Prints usage for both report mode and baseline mode.
               */
              private static void showHelp()
              {
            	  System.out.println("Usages:\n\t" +
            	  		"./auto-analysis.sh -s <start time> -e <end time> -p <page name> [-m <metric name> -c <channel name> -f <format>]\n \n" +
            	  		"\t./auto-analysis.sh -s <start time> -e <end time> -b [ -d <baseline directory>]\n" +
            	  		"\tHere,\n\t<start time> - In format of MM/DD/YYYY HH:MM:SS\n" +
            	  		"\t<end time> - In format of MM/DD/YYYY HH:MM:SS\n" +
            	  		"\t<page name> - Page Name. \n" +
            	  		"\t<metric name> - It can be anything in onLoad,domContentLoad,perceivedRenderTime,firstByteTime,domInteractive\n" +
            	  		"\t<channel name> - Channel name. Default is Overall.\n" +
            	  		"\t<format> - Supported format are pdf (default) and docx.\n" +
            	  		"\t-b - if this flag is enable then tool will generate baseline for given time period\n" +
            	  		"\t<baseline directory> - path of directory where baseline will be created. By Default current directory will be used. \n");
              }
          /**
           * Parses the flags, then either generates a baseline and exits, or validates times and
           * metric, runs `parseArguments` and `generate`, and writes the report file in the
           * current directory.
           */
          public static void main(String[] args) {

      		  System.out.println("Auto Analysis Tool.");
      		  
      		  
      		  /**
      		   *  Arguments-
      		   *  	-s <start time> - In format of MM/DD/YYYY HH:MM:SS 
      		   *  	-e <end time> - In format of MM/DD/YYYY HH:MM:SS
      		   *  	-p <Page Name>
      		   *  	-m <metric name> - It can be anything in onLoad,domContentLoad,perceivedRenderTime,firstByteTime,domInteractive
      		   *  	-c <channel name> - Channel name. Default is Overall.
      		   *    -f <format> - supported formats are pdf and docx, default is pdf
      		   *    -h - display help
      		   *    
      		   *    -b - if this flag is enable then tool will generate baseline for given time period
      		   *    -d <baseline directory> - default is current directory
      		   */
      		  
      		  String startTime = null;
      		  String endTime = null;
      		  String metric = ONLOAD;
      		  String page = null;
      		  String channel = "Overall";
      		  String type = "pdf";
      		  
      		  String baselinePath = "./";
      		  Boolean baseLineExist = false;
      		  
      		  try {
      			// Getopt is loaded by reflection, so it is needed only at run time; if it is
      			// absent, the catch below exits with -1.
      			Class getoptCls = Class.forName("gnu.getopt.Getopt");
      			// In this option string, letters followed by a colon take an argument; h and b are
      			// bare flags.
      			Object getopt = getoptCls.getDeclaredConstructor(String.class, String[].class, String.class).newInstance("Auto-Analysis", args, "s:e:m:p:c:f:hbd:");
              	
              	Method getoptMthd = getoptCls.getMethod("getopt");
              	Method getoptArgMthd = getoptCls.getMethod("getOptarg");
              	
	            int optchar;
	            // -1 from getopt marks the end of the options.
	            while ((optchar = (int)getoptMthd.invoke(getopt)) != -1) {
	                switch (optchar) {
	                case 's':
	                	startTime = (String) getoptArgMthd.invoke(getopt);
	                    break;
	                case 'e':
	                	endTime = (String) getoptArgMthd.invoke(getopt);
	                    break;
	                case 'm':
	                	metric = (String) getoptArgMthd.invoke(getopt);
	                    break;
	                case 'p':
	                	page = (String) getoptArgMthd.invoke(getopt);      	
	                    break;
	                case 'c':
	                	channel = (String) getoptArgMthd.invoke(getopt);
	                    break;
	                case 'f':
	                	type = (String) getoptArgMthd.invoke(getopt);
	                    break;
	                case 'h':
	                	showHelp();
	                	// Help exits with status 0 before any work is done.
	                	System.exit(0);          	
	                    break;
	                case 'b':
	                	baseLineExist = true;       	
	                 	break;
	                 case 'd':
	                	baselinePath = (String) getoptArgMthd.invoke(getopt);       	
	                 	break;    
	                // Unknown options print a message and help, then parsing continues.
	                case '?':
	                default:
	                    System.out.println("Invalid Argument - " + optchar);
	                    showHelp();
	                    break;
	                }
	            }
      			} catch(ClassNotFoundException | IllegalAccessException | NoSuchMethodException | SecurityException | InvocationTargetException | InstantiationException  e) {
      				System.out.println("java-getopt-1.0.9.jar jar is missing. ");
      				System.exit(-1);
      			}
	            
      			// Baseline mode needs only the start and end times and ends the program after
      			// generation, so no report is made.
      			if(baseLineExist)
      			{
      				if(startTime == null || endTime == null )
      				{
      					System.out.println("Mandatory argument is missing. Please see help. ");
    	                showHelp();
    	                System.exit(-1);
      				}
      				      				
      				System.out.println("Generating Baseline for start time - " + startTime + " and end time - " + endTime);
      				
      				  BaselineGeneration baselineObj = new BaselineGeneration(baselinePath);
      				  try {
						baselineObj.generateBaseline(startTime,endTime);
      				  } catch (Exception e) {
            	  		System.out.println("Exception while generating baseline for given time period. Error - ");
            	  		Log.stackTraceLog(className, "", "", "", "Exception - ", e);
            	  		System.exit(-1);
					}	
      				
      				System.out.println("Baseline Generated Successfully");
      				System.exit(0);
      			}
      			
      			
	            // The page name is not checked here; any check falls to `options.validate` inside
	            // `parseArguments`.
	            if(startTime == null || endTime == null || metric == null || channel == null || type == null)
	            {
	          	  System.out.println("Mandatory argument is missing. Please see help. ");
	          	  showHelp();
	          	  System.exit(-1);
	            }
      		  
            	System.out.println("Arguments: " + "Start Time - "+startTime + " End Time - " + endTime + " Metric Name - " + metric + " Channel - "+ channel + " Page Name - " + page + " format - " + type );
      		  long startTimeSec=0,endTimeSec=0;
	            try
	            {
	            	// convert to seconds relative to the product epoch
	            	startTimeSec = (ExecutionDateTime.convertFormattedDateToMilliscond(startTime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset())/1000) - Config.getCavEpochDiff();
	              endTimeSec = (ExecutionDateTime.convertFormattedDateToMilliscond(endTime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset())/1000) - Config.getCavEpochDiff();
	            }
	            catch(Exception e){
	          	  System.err.println("Invalid format of Start and End Time, Please check help.");
	          	  showHelp();
	          	  System.exit(-1);
	            }
	            
	            // Only the five metric constants of this class are accepted.
	            if(!(metric.equals(ONLOAD) || metric.equals(DOM_CONTENT_LOADED) || metric.equals(PERCEIVED_RENDER_TIME) || metric.equals(FIRST_BYTE_TIME) || metric.equals(DOM_INTERACTIVE)))
	            {
	          	  System.err.println("Invalid metric - " + metric);
	          	  showHelp();
	          	  System.exit(-1);
	            }
      		  
	            RumMetricCommonAnalyzingScript obj = new RumMetricCommonAnalyzingScript(startTimeSec, endTimeSec);
		  
	            // The options are serialized to JSON and parsed back by `parseArguments`, the same
	            // path a JSON caller takes.
	            RumAnalyzeScriptFilter options = new RumAnalyzeScriptFilter();
	            options.channel = channel;
	            options.pageName = page;
	            options.metricName = metric;
	            boolean res;
	
	            String jasonTemplate = new Gson().toJson(options, RumAnalyzeScriptFilter.class);  
	          try
	          {
	              res = obj.parseArguments(jasonTemplate);
	          }
	          catch(Exception e)
	          {
	        	  System.err.println("Exception while parsing argument. Error - ");
	        	  Log.stackTraceLog(className, "", "", "", "Exception - ", e);
	        	  return;
	          }
	            
	          // Setup failed or found no data, so the program ends without a report.
	          if(!res){
	        	  return;
	          }
	          
	          try
	          {
	            // The original formatted time strings are passed for the report's Duration line.
	            JasperReportBuilder report = obj.generate(startTime, endTime);
	            
	            // The file name carries a millisecond timestamp and the requested format as its
	            // extension.
	            String reportPath = "./autoanalysis-report." + System.currentTimeMillis()+"." + type;
	            
	            // Any format other than docx is written as PDF.
	            if(type.equals("docx")==true)
	              report.toDocx(export.docxExporter(reportPath));
	            else
	              report.toPdf(export.pdfExporter(reportPath));
	            
	            System.out.println("Auto Analysis file generated at - " + reportPath);
	          }
	          catch(Exception e)
	          {
	        	  System.err.println("Exception while generating report. Error - ");
	        	  Log.stackTraceLog(className, "", "", "", "Exception - ", e);
	          }
	          
	        }
}
