package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketType;
import com.fentenia.web.client.comm.BeanModelComboBox;
import com.fentenia.web.client.comm.ConditionComboBoxFactory;
import com.fentenia.web.client.data.ModelTicketType;

/**
 * Edits SET_TICKET_TYPE. Its options come from the factory for the REQUEST_TYPE property.
 */
class TicketTypeValueComponent extends ActionItem.ValueComponent<TicketType> {
	
	private BeanModelComboBox<BeanModelTag> _valueSimpleCombo =
			ConditionComboBoxFactory.createConditionValueComboBox(Ticket.Property.REQUEST_TYPE);
	
	public TicketTypeValueComponent() {
		super();
		_valueSimpleCombo.setAllowBlank(false);
		_valueSimpleCombo.setWidth(400);
		_valueSimpleCombo.setEditable(false);
		add(_valueSimpleCombo);
	}
	
	@Override
	TicketType getValue() {
		ModelTicketType mtt = (ModelTicketType) _valueSimpleCombo.getBeanValue();
		return mtt.getTicketType();
	}
	@Override
	void setValue(TicketType t) {
		// The type is wrapped in a new ModelTicketType because the bean combo selects by bean.
		ModelTicketType mtt = new ModelTicketType();
		mtt.setTicketType(t);
		_valueSimpleCombo.setBeanValue(mtt);
	}
	@Override
	boolean validate() {
		return _valueSimpleCombo.validate();
	}
}
