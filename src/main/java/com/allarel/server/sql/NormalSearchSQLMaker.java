/*
 * Builds a search over one mapped table, joined to its component, computer and device rows and
 * filtered by one property value and the customer. The rows are grouped so that each one carries a
 * component count. getSQL wraps the built query with the shared paging helper once both page
 * values are set. getQueryStatement and getRecordsTotalStatement prepare the SQL and bind the
 * property value and the customer ID as parameters 1 and 2. Table layouts come from
 * DBConstruction, keyed by alias.
 */
package com.allarel.server.sql;

import com.common.server.SQL;
import com.allarel.server.DBConstruction;
import com.allarel.server.TableObject;
import com.allarel.web.client.search.TableColumnObject;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class NormalSearchSQLMaker extends SearchSQLMaker {

  /**
   * Alias-to-table map, used both for the searched table and for the component table.
   */
  private HashMap<String, TableObject> _table     = DBConstruction
                                                        .getInstance()
                                                        .getTableConstruction();

  private String                       _tableAlias;

  private String                       _propertyField;

  private long                         _customID;

  private Serializable                 _propertyValue;

  public NormalSearchSQLMaker(String tableAlias, String propertyField,
        Serializable propertyValue, long customID) {
    _tableAlias = tableAlias;
    _propertyField = propertyField;
    _propertyValue = propertyValue;
    _customID = customID;
  }

  /**
   * make group by string
   */
  private String makeGroupByString(String tableAlias) {
    // Groups by the same non-aggregated columns that makeSelectField selects, in the same order;
    // the two lists must stay in step, because every selected column other than the count has to
    // appear here.
    StringBuffer buffer = new StringBuffer(" group by");
    buffer
          .append("  b.name_c,b.manufacturer_c,computer_t.display_name_c, device_t.device_id_c");
    TableObject tableObject = _table.get(tableAlias);
    for (Map.Entry<String, TableColumnObject> entry : tableObject
          .getColumns()
          .entrySet()) {
        String columnName = entry.getValue().getColumnName();
        // component_id_c is skipped, as it is in makeSelectField.
        if("component_id_c".equalsIgnoreCase(columnName))
            continue;
      buffer.append(",").append(tableObject.getTableName()).append(".").append(
            columnName);
    }
    return buffer.toString();
  }

  /**
   * select fields
   */
  private String makeSelectField(String tableAlias) {
    // Example: for table X with columns a_c and component_id_c, the result is the fixed b,
    // computer_t and device_t columns followed by ,X.a_c.
    StringBuffer sb = new StringBuffer();
    sb.append("select ");
    sb.append(" b.name_c,b.manufacturer_c,computer_t.display_name_c, device_t.device_id_c");
    TableObject tableObject = _table.get(tableAlias);
    for (Map.Entry<String, TableColumnObject> entry : tableObject
          .getColumns()
          .entrySet()) {
      String columnName = entry.getValue().getColumnName();
      if("component_id_c".equalsIgnoreCase(columnName))
          continue;
      sb.append(",").append(tableObject.getTableName()).append(".").append(
            columnName);
    }
    return sb.toString();
  }

  /**
   * condition
   * @param tableObject is a mapping table's information
   */
  private String makeCondition(TableObject tableObject, String tableName, String columnName) {
    // The property key is looked up first among the searched table's columns, then among the
    // component table's (alias b). Either way the result is column=? plus the customer filter,
    // which makes exactly two placeholders; a key found in neither gives null.
    StringBuffer sb = new StringBuffer();
    if(tableObject.hasColumn(columnName)) {
        sb.append(tableName).
        append(".").
        append(tableObject.getColumns().get(columnName).getColumnName()).
        append("=?");
        sb.append(" AND device_t.customer_id_c=?");
        return sb.toString();    	
    }
    else if(_table.get("component").getColumns().keySet().contains(columnName)) {
        sb.append("b").
        append(".").
        append(_table.get("component").getColumns().get(columnName).getColumnName()).
        append("=?");
        sb.append(" AND device_t.customer_id_c=?");
        return sb.toString(); 
    }
    return null;
  }

  /**
   * Main part of SQL
   */
  private String makeQueryString(String resultTableName, String propertyField) {

    // If resultTableName does not exist in _table return null.
    if (!_table.containsKey(resultTableName))
      return null;

    TableObject tableObject = _table.get(resultTableName);
    StringBuffer sb = new StringBuffer();

    // Select the fields and count the components per group as cmpCount.
    String tableName = tableObject.getTableName();
    // Select and group by use _tableAlias, while FROM uses resultTableName; createSQL passes
    // _tableAlias for both.
    sb.append(makeSelectField(_tableAlias));
    sb.append(", count(b.name_c) cmpCount");
    sb.append(" FROM ").append(tableName);
    // Inner joins drop searched-table rows that have no matching component, computer or device.
    sb.append(" INNER JOIN component_t b ON ").append(tableName).append(
          ".component_id_c=b.component_id_c");
    sb.append(" INNER JOIN computer_t ON b.device_id_c=computer_t.device_id_c");
    sb.append(" INNER JOIN device_t ON computer_t.device_id_c=device_t.device_id_c");    
    sb.append(" WHERE ").append(makeCondition(tableObject, tableName, propertyField));
    sb.append(makeGroupByString(_tableAlias));    
    return sb.toString();
  }

  public String getSQL() {
    String returnValue = createSQL();
    // Paging applies only when both the page size and the page index have been set.
    if (_offset != null && _limit != null)
      returnValue = SQL.getInstance().getPagingSQL(returnValue, _offset, _limit);

    return returnValue;
  }

  private String createSQL() {
    return makeQueryString(_tableAlias, _propertyField);
  }

  public PreparedStatement getQueryStatement(Connection conn)
        throws SQLException {
    String sql = getSQL();
    PreparedStatement ps = conn.prepareStatement(sql);
    fillQueryStatement(ps);
    return ps;
  }

  public PreparedStatement getRecordsTotalStatement(Connection conn)
        throws SQLException {
    // Counts the rows of the unpaged grouped query, that is the number of groups, so the total
    // ignores paging; it binds the same two placeholders.
    String totalSQL = "select count(*) from ( " + createSQL() + ") t";
    PreparedStatement ps = conn.prepareStatement(totalSQL);
    fillQueryStatement(ps);
    return ps;
  }

  private void fillQueryStatement(PreparedStatement ps) throws SQLException {
    // Positions follow makeCondition: 1 is the property value, 2 is the customer ID, which is
    // autoboxed to Long and bound by the Long branch.
    fillQueryStatementByCompareValue(ps, 1, _propertyValue, false, false);
    fillQueryStatementByCompareValue(ps, 2, _customID, false, false);
  }

}
