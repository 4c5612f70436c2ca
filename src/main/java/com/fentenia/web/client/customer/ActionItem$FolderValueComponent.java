package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.fentenia.web.client.AppGlobal;

/**
 * Edits MOVE_TO as one of four fixed short codes, each shown with its own label.
 */
class FolderValueComponent extends ActionItem.ValueComponent<Short> {
	
	private SimpleComboBox2<Short> _valueSimpleCombo;
	
	public FolderValueComponent() {
		super();
		
		_valueSimpleCombo = new SimpleComboBox2<Short>();
		_valueSimpleCombo.setEditable(false);
		
		_valueSimpleCombo.getStore().add(new SimpleComboStore<Short>(AppGlobal.getAppConstants().nonTicket(), (short)1));
		_valueSimpleCombo.getStore().add(new SimpleComboStore<Short>(AppGlobal.getAppConstants().spam(), (short)100));
		_valueSimpleCombo.getStore().add(new SimpleComboStore<Short>(AppGlobal.getAppConstants().trash(), (short)101));
		_valueSimpleCombo.getStore().add(new SimpleComboStore<Short>(AppGlobal.getAppConstants().txtTickets(), (short)0));
		_valueSimpleCombo.setWidth(400);
		// Starts on code 1, so a new row has a valid selection before the user picks anything.
		_valueSimpleCombo.setSimpleValue((short)1);
		_valueSimpleCombo.setEditable(false);
		_valueSimpleCombo.setForceSelection(true);
		_valueSimpleCombo.setAllowBlank(false);
		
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
