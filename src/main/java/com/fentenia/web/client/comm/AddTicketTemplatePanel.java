package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.RowLayout;
import com.fentenia.data.TicketTemplate;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

/**
 * A ticket template: its name and the ticket fields it fills in (a TicketPanel), saved through
 * UserService.addTicketTemplate, which adds a new template and updates one with an ID.
 */
public class AddTicketTemplatePanel extends LayoutContainer {

	private TicketTemplate _template;
	private TextField<String> _nameField = new TextField<String>();
	private TicketPanel _ticketPanel;

	public AddTicketTemplatePanel(TicketTemplate template) {
		_template = template;
		setLayout(new RowLayout());
		FormPanel nameForm = new FormPanel();
		nameForm.setHeaderVisible(false);
		nameForm.setBorders(false);
		nameForm.setBodyBorder(false);
		_nameField.setFieldLabel(AppGlobal.getAppConstants().name());
		_nameField.setAllowBlank(false);
		nameForm.add(_nameField);
		add(nameForm);
		_ticketPanel = template == null || template.getTicket() == null ? new TicketPanel() : new TicketPanel(template.getTicket());
		add(_ticketPanel);
		if (template != null) {
			_nameField.setValue(template.getName());
		}
	}

	/**
	 * Whether the form can be saved: the template needs a name.
	 */
	public boolean validate() {
		String name = _nameField.getValue();
		if (name == null || name.trim().length() == 0) {
			AppGlobal.alert(AppGlobal.getAppConstants().templateNameRequired());
			return false;
		}
		return true;
	}

	public void doSubmit() {
		if (!validate()) {
			return;
		}
		TicketTemplate template = new TicketTemplate();
		if (_template != null) {
			template.setID(_template.getID());
			template.setType(_template.getType());
		}
		template.setName(_nameField.getValue().trim());
		template.setTicket(_ticketPanel.getTicket());
		ServiceProvider.getInstance().getUserService().addTicketTemplate(template, new TicketTemplateCallback(this));
	}

	/**
	 * Called with the saved template.
	 */
	protected void submitCallback(TicketTemplate template) {
	}
}
