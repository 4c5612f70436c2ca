/*
 * Wraps one Sent mail as a GXT bean for the sent-mail grid. setSent must precede the getters,
 * which read the wrapped mail directly.
 */
package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.Sent;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.SentStatus;
import com.fentenia.web.client.AppGlobal.DateFormat;

import java.io.Serializable;

/**
 * Grid row wrapper for a sent mail (columns from, to, subject, date).
 */
public class ModelSent implements Serializable, BeanModelTag {

	private Sent _sent;

	public void setSent(Sent sent) {
		_sent = sent;
	}

	public Sent getSent() {
		return _sent;
	}

	public String getFrom() {
		return _sent.getFrom();
	}

	public String getTo() {
		return _sent.getTo();
	}

	public String getSubject() {
		return _sent.getSubject();
	}

	/**
	 * A null date shows as an empty cell. Unlike holiday dates, YMD_HMS also shows the time of
	 * sending.
	 */
	public String getDate() {
		return _sent.getDate() == null ? "" : AppGlobal.formatDate(_sent.getDate(), DateFormat.YMD_HMS);
	}

	/**
	 * Each call builds a new SentStatus from the raw status value, so repeated calls return
	 * distinct objects.
	 */
	public SentStatus getStatus() {
		return new SentStatus(_sent.getStatus());
	}
}
