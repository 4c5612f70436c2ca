package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.TicketView;

import java.io.Serializable;

/**
 * Grid row wrapper for a saved ticket view (column name).
 */
public class ModelTicketView implements Serializable, BeanModelTag {

	private TicketView _view;

	public void setTicketView(TicketView view) {
		_view = view;
	}

	public TicketView getTicketView() {
		return _view;
	}

	public String getName() {
		return _view.getName();
	}
}
