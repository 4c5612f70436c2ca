package com.fentenia.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A page of a list (offset and limit) with named text parameters for the query behind it.
 */
public class SimplePagingConfig implements Serializable {
    private int _offset;
    private int _limit;
    private Map<String, String> _parameters = new HashMap<String, String>();

    public SimplePagingConfig() {
    }

    public void setOffset(int offset) {
	_offset = offset;
    }

    public int getOffset() {
	return _offset;
    }

    public void setLimit(int limit) {
	_limit = limit;
    }

    public int getLimit() {
	return _limit;
    }

    /**
     * Keeps the caller's map itself.
     */
    public void setParameters(Map<String, String> parameters) {
	_parameters = parameters;
    }

    public Map<String, String> getParameters() {
	return _parameters;
    }

    public void addParameter(String name, String value) {
	_parameters.put(name, value);
    }

    /**
     * Null when the parameter is not set.
     */
    public String getParameter(String name) {
	return _parameters.get(name);
    }
}
