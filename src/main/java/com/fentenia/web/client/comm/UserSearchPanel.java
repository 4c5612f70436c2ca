/*
 * Lays out four text fields in a form with labels above them, inside a fit layout. On Search,
 * getCondition builds the condition, and its trim helper turns blank input into null. After
 * doSubmit, doSearch runs, so it sees whatever state doSubmit left.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.fentenia.data.UserSearchCondition;
import com.fentenia.web.client.AppGlobal;

/**
 * The user search form: user name, display name, e-mail and phone. Search hands the condition to
 * doSubmit and then calls doSearch.
 */
public abstract class UserSearchPanel extends ContentPanel {

	/**
	 * The fields are created by initializers, which run before the constructor body adds them to
	 * the form; createField is static for that reason.
	 */
	private TextField<String> _userNameField = createField(AppGlobal.getAppConstants().labelUserName());
	private TextField<String> _displayNameField = createField(AppGlobal.getAppConstants().displayName());
	private TextField<String> _emailField = createField(AppGlobal.getAppConstants().labelEmail());
	private TextField<String> _phoneField = createField(AppGlobal.getAppConstants().labelPhone());

	public UserSearchPanel() {
		setLayout(new FitLayout());
		FormPanel form = new FormPanel();
		form.setHeaderVisible(false);
		form.setBorders(false);
		form.setBodyBorder(false);
		form.setLabelAlign(FormPanel.LabelAlign.TOP);
		form.setFieldWidth(160);
		form.add(_userNameField);
		form.add(_displayNameField);
		form.add(_emailField);
		form.add(_phoneField);
		form.addButton(new Button(AppGlobal.getAppConstants().txtSearch(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				// getCondition never returns null, so a form with every field empty still submits
				// a condition whose four values are all null.
				doSubmit(getCondition());
				doSearch();
			}
		}));
		add(form);
	}

	private static TextField<String> createField(String label) {
		TextField<String> field = new TextField<String>();
		field.setFieldLabel(label);
		return field;
	}

	/** The condition of the fields filled in. */
	public UserSearchCondition getCondition() {
		UserSearchCondition condition = new UserSearchCondition();
		condition.setUserName(trim(_userNameField.getValue()));
		condition.setDisplayName(trim(_displayNameField.getValue()));
		condition.setEmail(trim(_emailField.getValue()));
		condition.setPhone(trim(_phoneField.getValue()));
		return condition;
	}

	private static String trim(String value) {
		// "  bob " becomes "bob"; "   " and null both become null, so unset and blank fields look
		// the same.
		return value == null || value.trim().length() == 0 ? null : value.trim();
	}

	protected abstract void doSearch();

	protected abstract void doSubmit(UserSearchCondition condition);
}
