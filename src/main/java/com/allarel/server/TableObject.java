package com.allarel.server;

import com.allarel.web.client.search.TableColumnObject;

import java.util.HashMap;

/**
 * An inventory table as the search sees it: its key, its database table and its searchable
 * columns by property name.
 */
public class TableObject {
	private String _name;
	private String _tableName;
	private HashMap<String, TableColumnObject> _columns = new HashMap<String, TableColumnObject>();

	public TableObject(String name, String tableName) {
		_name = name;
		_tableName = tableName;
	}

	public String getName() {
		return _name;
	}

	public String getTableName() {
		return _tableName;
	}

	/**
	 * type is one of ColumnTypes.
	 */
	public void addColumn(String property, String columnName, int type, boolean searchable) {
		_columns.put(property, new TableColumnObject(columnName, property, type, searchable));
	}

	public HashMap<String, TableColumnObject> getColumns() {
		return _columns;
	}

	public boolean hasColumn(String property) {
		return _columns.containsKey(property);
	}
}
