/*
 * Stand-in for the TSDB time-series server's client, which is not part of this program. Instead of
 * asking a TSDB server, it computes the page statistics series from the RUM tables of the
 * program's own database.
 */
package com.dorrerio.tsdb.adapter;

import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.tsdb.dto.common.Duration;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.DataResponseDTO;
import com.dorrerio.tsdb.dto.data.FrequencyData;
import com.dorrerio.tsdb.dto.data.GraphContext;
import com.dorrerio.tsdb.dto.data.GroupData;
import com.dorrerio.tsdb.dto.data.ResponseMetricData;
import com.dorrerio.tsdb.dto.data.TsDetail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TSDBAdapter
{
  /**
   * The rumpagetable column of each metric id of the page statistics.
   */
  private static final Map<Integer, String> METRIC_COLUMNS = Map.of(6, "timetoload", 13, "firstbytetime", 17, "timetodomcomplete",
      18, "flowpathinstance", 19, "dominteractivetime");
  private static final int DEFAULT_FREQUENCY = 60;

  /**
   * Buckets the page views of the requested span (epoch milliseconds) by the view-by frequency in
   * seconds (0 means 60), for the page(s) and the channel of the first series' subject tags and
   * the metric of its measure. Names that are not known, such as ALL and Overall, filter nothing.
   * Per bucket: the count of page views that have a value of the metric, their average and the
   * running total of the counts.
   */
  public DataResponseDTO getDataDTO(DataContextRequestDTO request) throws SQLException
  {
    Duration duration = request.getDuration();
    int frequency = duration.getViewBy() > 0 ? duration.getViewBy() : DEFAULT_FREQUENCY;
    GraphContext graph = request.getDataCtx().getgCtx()[0];
    String column = METRIC_COLUMNS.get(graph.getMeasure().getMetricId());
    NVReportQuery names = new NVReportQuery();
    int channelId = -1;
    List<Integer> pageIds = new ArrayList<>();
    for (SubjectTags tag : graph.getSubject().getTags())
    {
      if (tag.getKey().equals("Channel"))
        channelId = names.getChannelId(tag.getValue());
      else if (tag.getKey().equals("Page"))
      {
        for (String page : tag.getValue().split(","))
        {
          int pageId = names.getPageId(page);
          if (pageId != -1)
            pageIds.add(pageId);
        }
      }
    }

    String clientId = Config.getClientId();
    long start = duration.getSt() / 1000 - Config.getCavEpochDiff();
    long end = duration.getEt() / 1000 - Config.getCavEpochDiff();
    int buckets = (int) Math.max(1, (end - start + frequency - 1) / frequency);
    String query = "select (navigationstarttime - ?) / ? as bucket, count(*), avg(" + column + ") from rumpagetable_" + clientId
        + " where navigationstarttime >= ? and navigationstarttime < ? and " + column + " > 0"
        + (pageIds.isEmpty() ? "" : " and pageid = any(?)")
        + (channelId == -1 ? "" : " and sid in (select sid from rumsessiontable_" + clientId + " where channel = ?)")
        + " group by 1";
    double[] count = new double[buckets];
    double[] avg = new double[buckets];
    double[] sumCount = new double[buckets];
    try (Connection con = DBConnectionManager.getConnection(); PreparedStatement pst = con.prepareStatement(query))
    {
      int parameter = 1;
      pst.setLong(parameter++, start);
      pst.setLong(parameter++, frequency);
      pst.setLong(parameter++, start);
      pst.setLong(parameter++, end);
      if (!pageIds.isEmpty())
        pst.setArray(parameter++, con.createArrayOf("integer", pageIds.toArray()));
      if (channelId != -1)
        pst.setInt(parameter++, channelId);
      try (ResultSet rs = pst.executeQuery())
      {
        while (rs.next())
        {
          count[rs.getInt(1)] = rs.getLong(2);
          avg[rs.getInt(1)] = rs.getDouble(3);
        }
      }
    }
    for (int bucket = 0; bucket < buckets; bucket++)
      sumCount[bucket] = (bucket == 0 ? 0 : sumCount[bucket - 1]) + count[bucket];

    ResponseMetricData series = new ResponseMetricData();
    series.setCount(count);
    series.setAvg(avg);
    series.setSumCount(sumCount);
    TsDetail tsDetail = new TsDetail();
    tsDetail.setSt(duration.getSt() + frequency * 1000L);
    tsDetail.setFrequency(frequency);
    FrequencyData frequencyData = new FrequencyData();
    frequencyData.setTsDetail(tsDetail);
    frequencyData.setData(List.of(series));
    GroupData groupData = new GroupData();
    groupData.setMFrequency(List.of(frequencyData));
    DataResponseDTO response = new DataResponseDTO();
    response.setGrpData(groupData);
    return response;
  }
}
