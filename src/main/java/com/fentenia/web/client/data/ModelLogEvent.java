package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.LogEvent;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.AppGlobal.DateFormat;

import java.io.Serializable;

/**
 * Row wrapper for an event-log entry; every getter gives display text.
 */
public class ModelLogEvent implements Serializable, BeanModelTag {

	private LogEvent _logEvent;

	public void setLogEvent(LogEvent logEvent) {
		_logEvent = logEvent;
	}

	public LogEvent getLogEvent() {
		return _logEvent;
	}

	public String getDate() {
		return _logEvent.getDate() == null ? "" : AppGlobal.formatDate(_logEvent.getDate(), DateFormat.YMD_HMS);
	}

	/**
	 * The acting user's ID as text (the event holds only the ID).
	 */
	public String getUser() {
		return String.valueOf(_logEvent.getUser());
	}

	public String getAction() {
		return _logEvent.getAction();
	}

	public String getDescription() {
		return _logEvent.getDescription();
	}

	public String getSummary() {
		return _logEvent.getSummary();
	}
}
