package com.common.client.data;

import java.io.Serializable;

/**
 * A time zone as the client and the database know it: its ID (e.g. "America/New_York"), its offset
 * and the JSON the GWT TimeZone is built from. Used as a map key, so two objects are equal when
 * their IDs are equal.
 */
public class TimeZoneData implements Serializable {

    private String _id;
    private int _offset;
    private String _json;

    public TimeZoneData() {
    }

    public TimeZoneData(String id) {
	_id = id;
    }

    public String getId() {
	return _id;
    }

    public void setId(String id) {
	_id = id;
    }

    public int getOffset() {
	return _offset;
    }

    public void setOffset(int offset) {
	_offset = offset;
    }

    public String getJson() {
	return _json;
    }

    public void setJson(String json) {
	_json = json;
    }

    @Override
    public boolean equals(Object object) {
	if (!(object instanceof TimeZoneData)) {
	    return false;
	}
	String id = ((TimeZoneData) object).getId();
	return _id == null ? id == null : _id.equals(id);
    }

    @Override
    public int hashCode() {
	return _id == null ? 0 : _id.hashCode();
    }
}
