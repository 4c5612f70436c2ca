package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.Group;
import com.fentenia.data.Ticket;
import com.fentenia.web.client.comm.BeanModelComboBox;
import com.fentenia.web.client.comm.ConditionComboBoxFactory;
import com.fentenia.web.client.data.ModelGroup;

/**
 * Edits SET_GROUP. The factory fills the combo's options for the GROUP property.
 */
class GroupValueComponent extends ActionItem.ValueComponent<Group> {
	
	private BeanModelComboBox<BeanModelTag> _groupCombo =
			ConditionComboBoxFactory.createConditionValueComboBox(Ticket.Property.GROUP);
	
	public GroupValueComponent() {
		super();
		_groupCombo.setWidth(400);
		_groupCombo.setAllowBlank(false);
		_groupCombo.setEditable(false);
		add(_groupCombo);
	}
	
	@Override
	Group getValue() {
		ModelGroup mg = (ModelGroup) _groupCombo.getBeanValue();
		return mg.getGroup();
	}
	@Override
	void setValue(Group g) {
		// The group is wrapped in a new ModelGroup because the bean combo selects by bean.
		ModelGroup mgg = new ModelGroup();
		mgg.setGroup(g);
		_groupCombo.setBeanValue(mgg);
	}
	@Override
	boolean validate() {
		return _groupCombo.validate();
	}
}
