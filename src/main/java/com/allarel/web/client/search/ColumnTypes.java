package com.allarel.web.client.search;

/**
 * The value types of searchable columns.
 */
public interface ColumnTypes {
    int STRING = 2;
    int DATE = 3;
    int BOOLEAN = 4;
    int INTEGER = 5;
    int LONG = 6;
    int FLOAT = 7;
}
