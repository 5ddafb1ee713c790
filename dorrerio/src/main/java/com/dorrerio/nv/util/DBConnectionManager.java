/*
 * Opens a new JDBC connection on every call, using the settings, and hands back a proxy in front
 * of it; closing the proxy closes the real connection.
 */
package com.dorrerio.nv.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Connections to the PostgreSQL database of the settings db.url, db.user and db.password.
 */
public class DBConnectionManager
{
  /**
   * The statements that the connection prepares from SQL text are scrollable, so that a reader
   * can rewind their result sets with beforeFirst().
   */
  public static Connection getConnection() throws SQLException
  {
    Connection connection = DriverManager.getConnection(Config.getValue("db.url"), Config.getValue("db.user"), Config.getValue("db.password"));
    return (Connection) Proxy.newProxyInstance(DBConnectionManager.class.getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
      try
      {
        // Only the one-argument prepareStatement is rewritten; every other call, including the
        // other overloads and close, goes unchanged to the real connection.
        if (method.getName().equals("prepareStatement") && args.length == 1)
          return connection.prepareStatement((String) args[0], ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        return method.invoke(connection, args);
      }
      catch (InvocationTargetException e)
      {
        // Unwraps the reflective wrapper so that callers see the driver's own SQLException.
        throw e.getCause();
      }
    });
  }

  public static ResultSet executeQueryWithoutTimeout(Connection connection, PreparedStatement statement) throws SQLException
  {
    // Under JDBC a timeout of 0 means no limit.
    statement.setQueryTimeout(0);
    return statement.executeQuery();
  }
}
