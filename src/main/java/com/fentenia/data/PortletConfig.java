package com.fentenia.data;

import java.io.Serializable;

/**
 * Place and state of one dashboard portlet, kept in the user's dashboard preference. The natural
 * order is by row, then by column: DashboardPanel inserts the portlets in list order, and a row
 * index is only valid once the rows above it in that column are in place.
 */
public class PortletConfig implements Serializable, Comparable<PortletConfig> {

    private String _portletName;
    private int _colIndex;
    private int _rowIndex;
    private boolean _active;
    private boolean _minimized;

    public PortletConfig() {
    }

    public void setPortletName(String portletName) {
	_portletName = portletName;
    }

    public String getPortletName() {
	return _portletName;
    }

    public void setColIndex(int colIndex) {
	_colIndex = colIndex;
    }

    public int getColIndex() {
	return _colIndex;
    }

    public void setRowIndex(int rowIndex) {
	_rowIndex = rowIndex;
    }

    public int getRowIndex() {
	return _rowIndex;
    }

    public void setActive(boolean active) {
	_active = active;
    }

    public boolean isActive() {
	return _active;
    }

    public void setMinimized(boolean minimized) {
	_minimized = minimized;
    }

    public boolean isMinimized() {
	return _minimized;
    }

    public int compareTo(PortletConfig config) {
	if (_rowIndex != config.getRowIndex()) {
	    return _rowIndex < config.getRowIndex() ? -1 : 1;
	}
	if (_colIndex != config.getColIndex()) {
	    return _colIndex < config.getColIndex() ? -1 : 1;
	}
	return 0;
    }
}
