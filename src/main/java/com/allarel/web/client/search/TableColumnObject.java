/*
 * Describes one column for the search: the name the table uses, the label shown to users, its
 * value type and whether it may be searched. The object is filled either through the full
 * constructor or through the setters.
 */
package com.allarel.web.client.search;

import java.io.Serializable;

/**
 * A column of an inventory table that the search can use.
 */
public class TableColumnObject implements Serializable {
    /**
     * The empty constructor lets serialization build the object before its fields are filled.
     */
    public TableColumnObject() {
    }

    public TableColumnObject(String columnName, String displayName, int type, boolean searchable) {
        _columnName = columnName;
        _displayName = displayName;
        // The type is meant to be one of the ColumnTypes constants, from 2 to 7; the constructor
        // stores any int as given.
        _type = type;
        _searchable = searchable;
    }

    private String _columnName;
    private String _displayName;
    private int _type;
    private boolean _searchable;

    public String getColumnName() {
        return _columnName;
    }

    public void setColumnName(String columnName) {
        _columnName = columnName;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public int getType() {
        return _type;
    }

    public void setType(int type) {
        _type = type;
    }

    public boolean isSearchable() {
        return _searchable;
    }

    public void setSearchable(boolean searchable) {
        _searchable = searchable;
    }
}
