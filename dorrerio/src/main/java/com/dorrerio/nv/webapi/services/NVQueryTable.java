/*
 * Returns the query text untouched; the period bounds and the table names passed in never change
 * it.
 */
package com.dorrerio.nv.webapi.services;

/**
 * Fits a query to the tables that hold the data of a period.
 */
public class NVQueryTable
{
  /**
   * The tables here are not partitioned by time, so the query runs as it is for every period.
   */
  public static String getStnQuery(String query, long startTime, long endTime, String[] tables)
  {
    return query;
  }
}
