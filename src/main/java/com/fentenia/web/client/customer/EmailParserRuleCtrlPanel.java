package com.fentenia.web.client.customer;

import com.fentenia.data.TicketRule;

/**
 * The editor of a mail parser rule: a ticket rule of type 4, which runs on the tickets made from
 * incoming mail.
 */
public class EmailParserRuleCtrlPanel extends AddTicketRulePanel {

	public EmailParserRuleCtrlPanel(TicketRule rule) {
		super(rule);
		_rule.setType((short) 4);
	}

	/**
	 * @return whether the rule was valid and sent
	 */
	public boolean save() {
		return storeRule();
	}
}
