/*
 * Collects a customer search from a name field and two date fields and passes it to searchCustomer
 * when the Search button is pressed. getCondition turns the three fields into a
 * CustomerSearchCondition, or into null when all of them are empty. Subclasses must implement
 * searchCustomer to run the search.
 */
package com.fentenia.web.client.mgr;

import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.DateField;
import com.extjs.gxt.ui.client.widget.form.FormPanel.LabelAlign;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.fentenia.data.CustomerSearchCondition;
import com.fentenia.web.client.AppGlobal;

/**
 * The system manager's customer search: part of the name and the period in which the customer was
 * created. Search hands the condition on, or null when no field is filled (all customers).
 */
public abstract class CustomerSearchPanel extends ContentPanel {
	/**
	 * Read only by getCondition, each time Search is pressed.
	 */
	private final TextField<String> _nameField = new TextField<String>();
	private final DateField _startDateField = new DateField();
	private final DateField _endDateField = new DateField();

	public CustomerSearchPanel() {
		setHeadingHtml(AppGlobal.getAppConstants().searchCustomer());
		setIconStyle("icon-btn-search");
		setStyleName("search-panel");
		FormLayout layout = new FormLayout();
		layout.setLabelAlign(LabelAlign.TOP);
		layout.setDefaultWidth(156);
		setLayout(layout);

		_nameField.setFieldLabel(AppGlobal.getAppConstants().labelCustomerName());
		add(_nameField);
		_startDateField.setFieldLabel(AppGlobal.getAppConstants().labelStartDate());
		add(_startDateField);
		_endDateField.setFieldLabel(AppGlobal.getAppConstants().labelEndDate());
		add(_endDateField);

		setButtonAlign(HorizontalAlignment.RIGHT);
		Button search = new Button(AppGlobal.getAppConstants().txtSearch(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				searchCustomer(getCondition());
			}
		});
		search.setIconStyle("icon-btn-search");
		addButton(search);
	}

	/**
	 * A name of only spaces counts as empty. Example: name "   " with both dates empty gives null;
	 * name " Acme " with only a start date gives name "Acme", that start date and a null end date.
	 */
	private CustomerSearchCondition getCondition() {
		String name = _nameField.getValue();
		if (name != null && name.trim().length() == 0)
			name = null;
		if (name == null && _startDateField.getValue() == null && _endDateField.getValue() == null)
			return null;
		CustomerSearchCondition condition = new CustomerSearchCondition();
		// The trimmed name is stored, so surrounding spaces never reach the search.
		condition.setName(name == null ? null : name.trim());
		condition.setStartDate(_startDateField.getValue());
		condition.setEndDate(_endDateField.getValue());
		return condition;
	}

	/**
	 * Called on every Search press; a null argument means no field was filled.
	 */
	public abstract void searchCustomer(CustomerSearchCondition condition);
}
