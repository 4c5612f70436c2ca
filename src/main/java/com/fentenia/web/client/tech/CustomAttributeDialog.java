package com.fentenia.web.client.tech;

import com.google.gwt.user.client.ui.Widget;
import com.fentenia.data.CustomAttribute;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.ConfirmDialog;

/**
 * The add/edit dialog of CustomAttributePanel. OK adds a new attribute (a name that exists is
 * refused) or updates the one being edited; the dialog hides when the server has saved it.
 */
class CustomAttributeDialog extends ConfirmDialog {
	final CustomAttributePanel panel;
	private final CustomAttribute _attribute;

	CustomAttributeDialog(CustomAttributePanel panel, Widget widget, boolean modal, Object information,
			CustomAttribute attribute) {
		super(widget, modal, information);
		this.panel = panel;
		_attribute = attribute;
	}

	@Override
	protected void doOk() {
		CustomAttribute attribute = ((AddCustomAttributePanel) getInformation()).getCustomAttribute();
		if (attribute == null)
			return;
		if (_attribute == null) {
			ServiceProvider.getInstance().getTicketService().addCustomAttribute(attribute,
					new CustomAttributeNameCheckCallback(this));
		}
		else {
			attribute.setID(_attribute.getID());
			ServiceProvider.getInstance().getTicketService().updateCustomAttribute(attribute,
					new CustomAttributeSaveCallback(this));
		}
	}
}
