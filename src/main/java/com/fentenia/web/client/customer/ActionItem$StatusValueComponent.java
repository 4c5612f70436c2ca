package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketStatus;
import com.fentenia.web.client.comm.BeanModelComboBox;
import com.fentenia.web.client.comm.ConditionComboBoxFactory;
import com.fentenia.web.client.data.ModelTicketStatus;

/**
 * Edits SET_STATUS. Although the field is named like a simple combo, it is a bean combo filled by
 * the factory for the STATUS property.
 */
class StatusValueComponent extends ActionItem.ValueComponent<TicketStatus> {
	
	private BeanModelComboBox<BeanModelTag> _valueSimpleCombo =
			ConditionComboBoxFactory.createConditionValueComboBox(Ticket.Property.STATUS);
	
	public StatusValueComponent() {
		super();
		
		_valueSimpleCombo.setWidth(400);
		_valueSimpleCombo.setAllowBlank(false);
		_valueSimpleCombo.setEditable(false);
		add(_valueSimpleCombo);
	}
	
	@Override
	TicketStatus getValue() {
		ModelTicketStatus mts = (ModelTicketStatus) _valueSimpleCombo.getBeanValue();
		return mts.getTicketStatus();
	}
	@Override
	void setValue(TicketStatus s) {
		// The status is wrapped in a new ModelTicketStatus because the bean combo selects by bean.
		ModelTicketStatus mts = new ModelTicketStatus();
		mts.setTicketStatus(s);
		_valueSimpleCombo.setBeanValue(mts);
	}
	
	@Override
	boolean validate() {
		return _valueSimpleCombo.validate();
	}
}
