/*
 * Wraps one Announcement so GXT's bean model, enabled by BeanModelTag, can read it through plain
 * getters. Each getter reads the wrapped object at call time, so setAnnouncement must run before
 * any of them.
 */
package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.AppGlobal.DateFormat;
import com.vellelor.web.shared.Announcement;

import java.io.Serializable;

/**
 * Grid row wrapper for an Announcement. Dates are shown as day only; a missing date gives "".
 */
public class ModelAnnouncement implements Serializable, BeanModelTag {

	/**
	 * Null until setAnnouncement runs; every getter except getAnnouncement dereferences it without
	 * a check.
	 */
	private Announcement _announcement;

	public void setAnnouncement(Announcement announcement) {
		_announcement = announcement;
	}

	public Announcement getAnnouncement() {
		return _announcement;
	}

	public String getTitle() {
		return _announcement.getTitle();
	}

	public String getFrom() {
		return _announcement.getFrom() == null ? "" : AppGlobal.formatDate(_announcement.getFrom(), DateFormat.YMD);
	}

	public String getTo() {
		return _announcement.getTo() == null ? "" : AppGlobal.formatDate(_announcement.getTo(), DateFormat.YMD);
	}

	public boolean getVisibleToEndUser() {
		return _announcement.visibleToEndUser();
	}
}
