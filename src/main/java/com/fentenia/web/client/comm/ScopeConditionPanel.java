/*
 * Puts a label and a fixed-choice combo in one row so that a data series scope can be read with
 * getScope or restored with setScope. Both methods pass straight through to the combo's selected
 * value, which holds a DataSeries.Scope rather than its label.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboBox2;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Text;
import com.fentenia.data.DataSeries;
import com.fentenia.data.DataSeries.Scope;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.lang.AppConstants;

/**
 * The first row of a data series: which tickets it counts ("When ticket is" created, open, ...).
 * Created tickets are chosen until another scope is set.
 */
class ScopeConditionPanel extends HorizontalPanel {

	private SimpleComboBox2<DataSeries.Scope> _scopeCombo;

	public ScopeConditionPanel() {
		setSpacing(5);
		AppConstants c = AppGlobal.getAppConstants();
		add(new Text(c.whenTicketIs()));
		_scopeCombo = new SimpleComboBox2<DataSeries.Scope>();
		// Not editable, so the value can only be one of the nine scopes added below, never typed
		// text.
		_scopeCombo.setEditable(false);
		_scopeCombo.setWidth(200);
		_scopeCombo.add(Scope.CREATED, c.createdTickets());
		_scopeCombo.add(Scope.OPEN, c.openTickets());
		_scopeCombo.add(Scope.ON_HOLD, c.onHoldTickets());
		_scopeCombo.add(Scope.RESOLVED, c.resolvedTickets());
		_scopeCombo.add(Scope.CLOSED, c.closedTickets());
		_scopeCombo.add(Scope.ASSIGNED, c.assignedTickets());
		_scopeCombo.add(Scope.OVER_DUE, c.overDueTickets());
		_scopeCombo.add(Scope.UNCLOSED, c.unclosedTickets());
		_scopeCombo.add(Scope.ALL, c.allTickets());
		// Gives getScope a value even when the user never opens the combo.
		_scopeCombo.setSimpleValue(Scope.CREATED);
		add(_scopeCombo);
	}

	public DataSeries.Scope getScope() {
		return _scopeCombo.getSimpleValue();
	}

	public void setScope(DataSeries.Scope scope) {
		_scopeCombo.setSimpleValue(scope);
	}
}
