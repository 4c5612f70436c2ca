/*
 * Base for search SQL builders: it holds optional paging values and binds a typed comparison value
 * to a statement parameter, while subclasses produce the SQL and the prepared statements.
 */
package com.allarel.server.sql;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public abstract class SearchSQLMaker {
  static Log _logger = LogFactory.getLog(SearchSQLMaker.class);

  /**
   * Both stay null until set.
   */
  Integer    _offset = null;

  Integer    _limit  = null;

  public abstract String getSQL();
  
  public abstract PreparedStatement getQueryStatement(Connection conn) throws SQLException;

  public abstract PreparedStatement getRecordsTotalStatement(Connection conn) throws SQLException;

  public void setPageSize(int pageSize) {
    _limit = pageSize;
  }

  public void setCurrentPageIndex(int currentPage) {
    // The page index is stored unchanged and later used as the paging offset.
    _offset = currentPage;
  }

  void fillQueryStatementByCompareValue(PreparedStatement ps, int position,
        Serializable compareValue, boolean isIgnoreCase, boolean isAmbiguluous)
        throws SQLException {
    // The binding is chosen by runtime type; null or any other type binds nothing and leaves the
    // parameter unset.
    if (compareValue instanceof Date) {
      try {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        // Formatting to dd.MM.yyyy and parsing back drops the time of day, giving midnight in the
        // default time zone; a parse failure is logged and leaves the parameter unset.
        java.sql.Date date = new java.sql.Date(sdf.parse(sdf.format((Date) compareValue)).getTime());
        ps.setDate(position, date);
      }
      catch (ParseException pe) {
        _logger.error("", pe);
      }
      return;
    }
    if (compareValue instanceof Boolean) {
      ps.setBoolean(position, (Boolean) compareValue);
      return;
    }
    if (compareValue instanceof Long) {
      ps.setLong(position, (Long) compareValue);
      return;
    }
    if (compareValue instanceof Integer) {
      ps.setInt(position, (Integer) compareValue);
    }
    if (compareValue instanceof Float) {
      ps.setFloat(position, (Float) compareValue);
    }
    if (compareValue instanceof String) {
      String value = (String) compareValue;
      // Example: with both flags, ab is bound as %AB%, a substring pattern for LIKE.
      if (isIgnoreCase)
        value = value.toUpperCase();
      if (isAmbiguluous)
        value = "%" + value + "%";
      ps.setString(position, value);
    }
  }
}
