package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.event.SelectionChangedEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedListener;
import com.extjs.gxt.ui.client.widget.Text;
import com.fentenia.data.TicketCustomerLabel;
import com.fentenia.data.TicketLabel;
import com.fentenia.data.TicketUserLabel;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.TicketLabelComboBox;
import com.fentenia.web.client.comm.UserComboBox;

/**
 * Edits SET_LABEL: first a user scope, then a label from that scope's list. Both must be chosen
 * for validate to pass.
 */
class LabelValueComponent extends ActionItem.ValueComponent<TicketLabel> {
	
	private UserComboBox _scopeCombo;
	private TicketLabelComboBox _labelCombo;
	
	public LabelValueComponent() {
		super();
		
		_scopeCombo = new UserComboBox();
		_scopeCombo.setEditable(false);
		_scopeCombo.setAllowBlank(false);
		_scopeCombo.setWidth(180);
		add(new Text("&nbsp;&nbsp; " + AppGlobal.getAppConstants().txtFor() + " &nbsp;&nbsp;"));
		add(_scopeCombo);

		_labelCombo = new TicketLabelComboBox();
		_labelCombo.setEditable(false);
		_labelCombo.setAllowBlank(false);
		_labelCombo.setWidth(170);
		add(new Text("&nbsp;&nbsp; " + AppGlobal.getAppConstants().setAs() + " &nbsp;&nbsp;"));
		add(_labelCombo);


		// Changing the scope changes which labels the label combo offers.
		_scopeCombo.addSelectionChangedListener(new SelectionChangedListener<SimpleComboStore<User>>() {
			@Override
			public void selectionChanged(SelectionChangedEvent<SimpleComboStore<User>> se) {
				_labelCombo.setTicketUser(_scopeCombo.getUser());
			}
		});

	}
	
	@Override
	TicketLabel getValue() {
		return _labelCombo.getTicketLabel();
	}
	@Override
	void setValue(TicketLabel label) {
		// A user label sets its user as the scope, and a customer label clears the scope. Any
		// other label leaves the scope unchanged. The label itself is applied after the scope.
		if (label instanceof TicketUserLabel) {
			TicketUserLabel tul = (TicketUserLabel) label;
			_scopeCombo.setUser(tul.getUser());
		} else if (label instanceof TicketCustomerLabel) {
			_scopeCombo.setUser(null);	
		}
		
		_labelCombo.setTicketLabel(label);
	}
	@Override
	boolean validate() {
		return _scopeCombo.validate() && _labelCombo.validate();
	}
}
