/*
 * Accumulates per-page timing statistics for one metric type across many real-user records into a
 * single RumPageDTO. For each record, updateData adds every phase timing to its running count and
 * sum, saves the onload value for percentile work, and files the amount the page exceeded its
 * baseline into a deviation band and into per-location, browser, OS and connection-type buckets.
 * updateSubMetrics separately counts, per sub-metric, only the records whose value went over the
 * matching baseline. All methods mutate the shared pageAnalysis object in place, so averages come
 * later as value divided by count.
 */
package com.dorrerio.rum.aaer;

import com.dorrerio.nv.dto.NVPageBaselineDTO;
import com.dorrerio.rum.components.PageMetricBucket;
import com.dorrerio.rum.components.RumAnalyzeDataDTO;
import com.dorrerio.rum.components.RumPageDTO;

import java.util.HashMap;

public class RumPageAnalysis
{
    /**
     * Shared accumulator written by every update method; its OtherMetricData array is sized in the
     * constructor to match currentSubMetrics, and the two stay aligned by index.
     */
    public RumPageDTO pageAnalysis;
    
    String metricType;

    public RumPageAnalysis(String metricType)
    {
        pageAnalysis = new RumPageDTO();
        this.metricType = metricType;
        // Every metric type falls through to the default branch, so all instances use the onload
        // sub-metric list; a new case here must also size OtherMetricData to its own list.
        switch (metricType)
        {
            default:
                currentSubMetrics = onLoadSubMetrics;
                pageAnalysis.OtherMetricData = new PageMetricBucket[currentSubMetrics.length];
                for (int i = 0; i < pageAnalysis.OtherMetricData.length; i++)
                {
                    // Each slot needs its own bucket because updateSubMetrics increments slot i
                    // directly and would throw on a null entry.
                    pageAnalysis.OtherMetricData[i] = new PageMetricBucket();
                }
                break;
        }
    }
    static PM[] onLoadSubMetrics = {PM.UNLOAD, PM.REDIRECTION, PM.CACHELOOKUP, PM.DNS, PM.TCP, PM.SSL, PM.WAIT, PM.DOWNLOAD, PM.DOM_CONTENT_LOADED};
    static PM[] domContentLoadSubMetrics = {PM.UNLOAD, PM.REDIRECTION, PM.CACHELOOKUP, PM.DNS, PM.TCP, PM.SSL, PM.WAIT, PM.DOWNLOAD};
    /**
     * Sub-metrics tracked by this instance, in the same order as pageAnalysis.OtherMetricData, so
     * reordering the static arrays changes which slot each timing lands in; null makes
     * updateSubMetrics a no-op.
     */
    PM[] currentSubMetrics = null;

    public void updateSubMetrics(NVPageBaselineDTO baselineDto, RumAnalyzeDataDTO pageDto)
    {
        if(currentSubMetrics == null)
            return;
        
        for (int i = 0; i < currentSubMetrics.length; i++)
        {
            PM index = currentSubMetrics[i];
            long value, threshold;
            switch (index)
            {
                case UNLOAD:
                    value = pageDto.unload;
                    // A threshold of -1 means no baseline is compared for this phase, so it is
                    // never counted; only redirection, wait, DOM interactive and DOM content
                    // loaded read a baseline.
                    threshold = -1;
                    break;
                    
                case REDIRECTION:
                    value = pageDto.redirection;
                    threshold = baselineDto.getRedirection_time();
                    break;
                    
                case CACHELOOKUP:
                    value = pageDto.appCache;
                    threshold = -1;
                    break;
                    
                case DNS:
                    value = pageDto.dns;
                    threshold = -1;
                    break;
                    
                case TCP:
                    value = pageDto.tcp;
                    threshold = -1;
                    break;
                    
                case SSL:
                    value = pageDto.ssl;
                    threshold = -1;
                    break;
                    
                case WAIT:
                    value = pageDto.wait;
                    threshold = baselineDto.getWait();
                    break;
                    
                case DOWNLOAD:
                    value = pageDto.download;
                    threshold = -1;
                    break;
                    
                case DOM_INTERACTIVE:
                    value = pageDto.domInteractive;
                    threshold = baselineDto.getTime_to_dom_interactive();
                    break;

                case DOM_CONTENT_LOADED:
                    value = pageDto.domContentLoaded;
                    threshold = baselineDto.getTime_to_dom_content_loaded();
                    break;

                default:
                    value = -1;
                    threshold = -1;
            }
            
            // Both sides must be known: a wait of 450 against a baseline wait of 300 adds one to
            // that slot's count and 450 to its sum, while a wait of 250 or a baseline of -1 leaves
            // it untouched.
            if(threshold != -1 && value != -1)
            {
                if(value > threshold)
                {
                    pageAnalysis.OtherMetricData[i].count++;
                    pageAnalysis.OtherMetricData[i].value = pageAnalysis.OtherMetricData[i].value + value;
                }
            }
        }
    }
    
    public void updateExceedPMVBuckets(long ExceedPMV, long baseline)
    {
        // Percentage by which the value exceeds the baseline
        int Vperdiff = baseline > 0 ? (int)((ExceedPMV - baseline) * 100 / baseline) : 0;

        // Integer arithmetic truncates the percentage: baseline 1000 and value 1120 give 12, the
        // 5-15 band, while 1049 gives 4, under 5; a zero or negative baseline yields 0, and values
        // at or below the baseline give 0 or less, so both land in the lowest band.
        if (Vperdiff < 5)
        {
            pageAnalysis._5Bucket.count++;
            pageAnalysis._5Bucket.value = pageAnalysis._5Bucket.value + ExceedPMV;
        }
        else if (Vperdiff < 15)
        {
            pageAnalysis._5To15Bucket.count++;
            pageAnalysis._5To15Bucket.value = pageAnalysis._5To15Bucket.value + ExceedPMV;
        }
        else if (Vperdiff < 50)
        {
            pageAnalysis._15To50Bucket.count++;
            pageAnalysis._15To50Bucket.value = pageAnalysis._15To50Bucket.value + ExceedPMV;
        }
        else
        {
            pageAnalysis.moreThan50Bucket.count++;
            pageAnalysis.moreThan50Bucket.value = pageAnalysis.moreThan50Bucket.value + ExceedPMV;
        }
    }
    
    public void updateBuckets(HashMap<String, PageMetricBucket> map, String Key, long ExceedPMValue)
    {
        // Gets or creates the bucket for Key, then adds one hit and the exceed value; an existing
        // bucket is changed in place and the put stores a new one.
        PageMetricBucket pageMetricBucket = new PageMetricBucket();
        if (map.containsKey(Key))
        {
            pageMetricBucket = map.get(Key);
        }
        pageMetricBucket.count++;
        pageMetricBucket.value = pageMetricBucket.value + ExceedPMValue;
        map.put(Key, pageMetricBucket);
    }

    public void updateData(RumAnalyzeDataDTO rumRecord, long ExceedPMValue, long baseline)
    {
        if(pageAnalysis == null)
            pageAnalysis = new RumPageDTO();

        pageAnalysis.analyzedPages++;

        pageAnalysis.redirect.count++;
        pageAnalysis.redirect.value = pageAnalysis.redirect.value + rumRecord.redirection;

        pageAnalysis.appCache.count++;
        pageAnalysis.appCache.value = pageAnalysis.appCache.value + rumRecord.appCache;

        pageAnalysis.dns.count++;
        pageAnalysis.dns.value = pageAnalysis.dns.value + rumRecord.dns;

        pageAnalysis.tcp.count++;
        pageAnalysis.tcp.value = pageAnalysis.tcp.value + rumRecord.tcp;

        // The request bucket sums the record's wait phase and the response bucket its download
        // phase.
        pageAnalysis.request.count++;
        pageAnalysis.request.value = pageAnalysis.request.value + rumRecord.wait;

        pageAnalysis.response.count++;
        pageAnalysis.response.value = pageAnalysis.response.value + rumRecord.download;

        pageAnalysis.onLoad.count++;
        pageAnalysis.onLoad.value = pageAnalysis.onLoad.value + rumRecord.onload;

        pageAnalysis.domTime.count++;
        pageAnalysis.domTime.value = pageAnalysis.domTime.value + rumRecord.domTime;
        
        pageAnalysis.domInteractive.count++;
        pageAnalysis.domInteractive.value = pageAnalysis.domInteractive.value + rumRecord.domInteractive;

        pageAnalysis.domContentLoaded.count++;
        pageAnalysis.domContentLoaded.value = pageAnalysis.domContentLoaded.value + rumRecord.domContentLoaded;
        
        // Only onload values go into the percentile list, whatever metricType was given.
        pageAnalysis.percentileMetricValueList.add(rumRecord.onload);
        
        updateExceedPMVBuckets(ExceedPMValue, baseline);
        // Numeric ids become string keys through + "", and every breakdown bucket sums
        // ExceedPMValue rather than the raw timing.
        updateBuckets(pageAnalysis.location, rumRecord.locationid + "", ExceedPMValue);
        updateBuckets(pageAnalysis.browser, rumRecord.browserid + "", ExceedPMValue);
        updateBuckets(pageAnalysis.os, rumRecord.os, ExceedPMValue);
        updateBuckets(pageAnalysis.connectionType, rumRecord.connectionType + "", ExceedPMValue);
    }

}
