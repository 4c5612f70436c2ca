package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketTemplate;

import java.io.Serializable;

/**
 * Grid row wrapper for a ticket template (columns name, type, template).
 */
public class ModelTicketTemplate implements Serializable, BeanModelTag {

	private TicketTemplate _template;

	public void setTicketTemplate(TicketTemplate template) {
		_template = template;
	}

	public TicketTemplate getTicketTemplate() {
		return _template;
	}

	public String getName() {
		return _template.getName();
	}

	/** The type of the template's ticket. */
	public String getType() {
		Ticket ticket = _template.getTicket();
		return ticket == null || ticket.getType() == null ? "" : ticket.getType().getName();
	}

	/** The subject of the template's ticket. */
	public String getTemplate() {
		Ticket ticket = _template.getTicket();
		return ticket == null || ticket.getSubject() == null ? "" : ticket.getSubject();
	}
}
