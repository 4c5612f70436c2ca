package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboBox2;
import com.fentenia.web.client.comm.ConditionComboBoxFactory;

/**
 * Edits SET_PRIORITY as a short value. The choices come from the factory's priority combo.
 */
class PriorityValueComponent extends ActionItem.ValueComponent<Short> {
	
	private SimpleComboBox2<Short> _valueSimpleCombo =
			ConditionComboBoxFactory.createPriorityComboBox();
	
	public  PriorityValueComponent() {
		super();
		_valueSimpleCombo.setWidth(400);
		_valueSimpleCombo.setAllowBlank(false);
		_valueSimpleCombo.setEditable(false);
		add(_valueSimpleCombo);
	}
	
	@Override
	Short getValue() {
		return _valueSimpleCombo.getSimpleValue();
	}
	@Override
	void setValue(Short v) {
		_valueSimpleCombo.setSimpleValue(v);
	}

	@Override
	boolean validate() {
		return _valueSimpleCombo.validate();
	}
}
