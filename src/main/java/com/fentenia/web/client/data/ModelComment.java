/*
 * Turns one TicketComment into display values for bean-model lists: strings for the commenter,
 * date and time spent, and a fresh list of ModelAttach for the attachments. A missing commenter or
 * date yields "" rather than null. formatTimeSpend and twoDigits are static and need no wrapped
 * comment.
 */
package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.Attach;
import com.fentenia.data.TicketComment;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.AppGlobal.DateFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for a TicketComment as the comment lists receive it.
 */
public class ModelComment implements Serializable, BeanModelTag {

	private TicketComment _ticketComment;

	public void setTicketComment(TicketComment ticketComment) {
		_ticketComment = ticketComment;
	}

	public TicketComment getTicketComment() {
		return _ticketComment;
	}

	/** The comment's HTML content. */
	public String getComment() {
		return _ticketComment.getContent();
	}

	public String getSummary() {
		return _ticketComment.getSummary();
	}

	/** The commenter's display name, else the name. */
	public String getCommenter() {
		if (_ticketComment.getCommenter() == null) {
			return "";
		}
		String name = _ticketComment.getCommenter().getDisplayName();
		// A null or empty display name falls back to the plain name: display name "" with name
		// "tech1" gives "tech1".
		return name == null || name.length() == 0 ? _ticketComment.getCommenter().getName() : name;
	}

	public String getCommentDate() {
		return _ticketComment.getDate() == null ? "" : AppGlobal.formatDate(_ticketComment.getDate(), DateFormat.YMD_HM);
	}

	/** The time spent (seconds) as HH:MM:SS. */
	public String getTimeSpend() {
		return formatTimeSpend(_ticketComment.getTimeSpend());
	}

	/** Seconds as HH:MM:SS. */
	public static String formatTimeSpend(int seconds) {
		// Hours are not capped at 24. For example, 90061 gives 25:01:01, since 90061 / 3600 = 25
		// and 90061 % 3600 = 61 splits into 1 minute and 1 second.
		return twoDigits(seconds / 3600) + ":" + twoDigits((seconds % 3600) / 60) + ":" + twoDigits(seconds % 60);
	}

	private static String twoDigits(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	public List<ModelAttach> getAttaches() {
		// A new list on each call, empty rather than null when the comment has no attachments.
		List<ModelAttach> models = new ArrayList<ModelAttach>();
		if (_ticketComment.getAttaches() != null) {
			for (Attach attach : _ticketComment.getAttaches()) {
				ModelAttach model = new ModelAttach();
				model.setAttach(attach);
				models.add(model);
			}
		}
		return models;
	}
}
