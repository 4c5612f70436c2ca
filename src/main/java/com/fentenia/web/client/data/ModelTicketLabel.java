package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.TicketLabel;

import java.io.Serializable;

/**
 * Grid and combo row wrapper for a ticket label (columns name, action by ID).
 */
public class ModelTicketLabel implements Serializable, BeanModelTag {

	private TicketLabel _label;

	public void setTicketLabel(TicketLabel label) {
		_label = label;
	}

	public TicketLabel getTicketLabel() {
		return _label;
	}

	public long getID() {
		return _label.getID();
	}

	public String getName() {
		return _label.getName();
	}
}
