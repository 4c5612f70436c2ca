package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.Ticket;
import com.fentenia.data.User;
import com.fentenia.web.client.comm.BeanModelComboBox;
import com.fentenia.web.client.comm.ConditionComboBoxFactory;
import com.fentenia.web.client.data.ModelUser;

/**
 * Edits the assignee for ASSIGN_TO. The factory fills the combo's options for the ASSIGNED_TO
 * property.
 */
class AssignValueComponent extends ActionItem.ValueComponent<User> {
	
	private BeanModelComboBox<BeanModelTag> _valueCombo =
			ConditionComboBoxFactory.createConditionValueComboBox(Ticket.Property.ASSIGNED_TO);
	
	public AssignValueComponent() {
		super();
		_valueCombo.setWidth(400);
		_valueCombo.setAllowBlank(false);
		_valueCombo.setEditable(false);
		add(_valueCombo);
	}
	
	@Override
	User getValue() {
		ModelUser mg = (ModelUser) _valueCombo.getBeanValue();
		return mg.getUser();
	}
	@Override
	void setValue(User u) {
		// The user is wrapped in a new ModelUser because the bean combo selects by bean.
		ModelUser mgg = new ModelUser();
		mgg.setUser(u);
		_valueCombo.setBeanValue(mgg);
	}
	@Override
	boolean validate() {
		return _valueCombo.validate();
	}
}
