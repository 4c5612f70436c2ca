package com.fentenia.web.client.comm;

import com.fentenia.data.TicketTemplate;

/**
 * The template form of the template list: updateTemplate saves it, and updateTemplateSuccess runs
 * once it is saved.
 */
public class ManageEditTemplatePanel extends AddTicketTemplatePanel {

	public ManageEditTemplatePanel(TicketTemplate template) {
		super(template);
	}

	/**
	 * Sends the template; false, and nothing sent, when the form is not valid.
	 */
	public boolean updateTemplate() {
		if (!validate()) {
			return false;
		}
		doSubmit();
		return true;
	}

	@Override
	protected void submitCallback(TicketTemplate template) {
		updateTemplateSuccess();
	}

	protected void updateTemplateSuccess() {
	}
}
