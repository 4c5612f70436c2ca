/*
 * Shows one checkbox for whether the customer's end users may view all tickets and writes it back
 * to the customer's shared permission preference. The constructor reads the stored value, and
 * applySettings stores the box's value before calling applyGlobalSettings.
 */
package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.fentenia.data.PrefGlobal;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.PrefPanel;

/**
 * What the customer's end users may do: whether they see all tickets, not only their own. Saved
 * as the customer's permission preference (type 1).
 */
public class PrefPermissionPanel extends PrefPanel {
	private CheckBox _viewAllTickets = new CheckBox();

	public PrefPermissionPanel() {
		setHeaderVisible(false);
		setBodyBorder(false);

		FieldSet fs = new FieldSet();
		fs.setHeadingHtml(AppGlobal.getAppConstants().txtClientPermission());
		fs.setLayout(new FormLayout());
		_viewAllTickets.setHideLabel(true);
		_viewAllTickets.setBoxLabel(AppGlobal.getAppConstants().txtViewAllTickets());
		PrefGlobal.PrefClientPermission permission = AppGlobal.getPrefCustomer().getPrefPermission().getPrefClientPermission();
		// A missing client permission shows as unchecked.
		_viewAllTickets.setValue(permission != null && permission.canViewAllTickets());
		fs.add(_viewAllTickets);
		add(fs);
	}

	public void applySettings() {
		PrefGlobal.PrefPermission prefPermission = AppGlobal.getPrefCustomer().getPrefPermission();
		// Created on first save so the setter below has an object to write to.
		if (prefPermission.getPrefClientPermission() == null) {
			prefPermission.setPrefClientPermission(new PrefGlobal.PrefClientPermission());
		}
		prefPermission.getPrefClientPermission().setViewAllTickets(_viewAllTickets.getValue());
		// Runs only after the checkbox value is written into the shared preference object.
		applyGlobalSettings(1);
	}
}
