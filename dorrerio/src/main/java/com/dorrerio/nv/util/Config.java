/*
 * Reads settings from a properties file in the work directory, loading the whole file again on
 * every call and keeping nothing between calls. Every other getter goes through getValue, so a
 * missing or unreadable file looks the same as an unset key.
 */
package com.dorrerio.nv.util;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * The program's settings: one plain properties file, $NS_WDIR/webapps/sys/aar.properties. It is
 * read on every call, so a changed setting takes effect at once.
 */
public class Config
{
  /**
   * NS_WDIR as system property (-DNS_WDIR), else as environment variable.
   */
  public static String getWorkPath()
  {
    String workPath = System.getProperty("NS_WDIR");
    return workPath != null ? workPath : System.getenv("NS_WDIR");
  }

  /**
   * The setting's value, or null when it is unset or the settings file cannot be read.
   */
  public static String getValue(String key)
  {
    Properties settings = new Properties();
    try (Reader reader = Files.newBufferedReader(Paths.get(getWorkPath() + "/webapps/sys/aar.properties")))
    {
      settings.load(reader);
    }
    catch (IOException e)
    {
      return null;
    }
    // Properties.load drops the spaces around '=' and keeps the last line of a repeated key.
    return settings.getProperty(key);
  }

  /**
   * RUM settings live in the same file.
   */
  public static String getRumConfigValue(String key)
  {
    return getValue(key);
  }

  /**
   * The suffix of the client's tables, as in rumpagetable_1.
   */
  public static String getClientId()
  {
    return getValue("client.id");
  }

  /**
   * Seconds between the unix epoch and the product epoch: product seconds are unix seconds less
   * this.
   */
  public static long getCavEpochDiff()
  {
    // Throws NumberFormatException when the setting is unset or not a whole number; with a diff of
    // 100, unix second 1000 becomes product second 900.
    return Long.parseLong(getValue("cav.epoch.diff"));
  }
}
