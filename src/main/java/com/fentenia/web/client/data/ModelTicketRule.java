package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.RuleBase;

import java.io.Serializable;

/**
 * Grid row wrapper for a rule (ticket, e-mail parser or SLA rule; columns name, description,
 * enabled).
 */
public class ModelTicketRule implements Serializable, BeanModelTag {

	private RuleBase _ticketRule;

	public void setTicketRule(RuleBase ticketRule) {
		_ticketRule = ticketRule;
	}

	public RuleBase getTicketRule() {
		return _ticketRule;
	}

	public long getID() {
		return _ticketRule.getID();
	}

	public String getName() {
		return _ticketRule.getName();
	}

	public String getDescription() {
		return _ticketRule.getDescription();
	}

	public boolean getEnabled() {
		return _ticketRule.isEnabled();
	}
}
