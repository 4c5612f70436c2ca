package com.allarel.web.client.user;

import com.allarel.user.User;
import com.allarel.web.client.AppGlobal;
import com.allarel.web.client.MapComboBox;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextField;

/**
 * The form of a user to add or modify: name, password (required for a new user; left empty, a
 * modified user keeps its own) and role. getUser gives the user the form describes, its password
 * as MD5.
 */
public class UserEditingPanel extends FormPanel {
	private TextField<String> _name = new TextField<String>();
	private TextField<String> _password = new TextField<String>();
	private MapComboBox<Integer> _role = new MapComboBox<Integer>();

	public UserEditingPanel(boolean isAddUser, User user) {
		setHeaderVisible(false);
		_name.setFieldLabel(AppGlobal.getConstants().user_name());
		_name.setAllowBlank(false);
		_password.setFieldLabel("Password");
		_password.setPassword(true);
		_password.setAllowBlank(!isAddUser);
		_role.setFieldLabel(AppGlobal.getConstants().role());
		_role.setAllowBlank(false);
		for (int role = 1; role < BaseUserManagementPanel.ROLE_NAMES.length; role++) {
			_role.addContent(role, BaseUserManagementPanel.ROLE_NAMES[role]);
		}
		if (user != null) {
			_name.setValue(user.getName());
			_role.setSelectedValue(user.getRole());
		}
		add(_name);
		add(_password);
		add(_role);
	}

	public boolean validate() {
		return isValid() && _role.getSelectedValue() != null;
	}

	public User getUser() {
		User user = new User();
		user.setName(_name.getValue());
		user.setDisplayName(_name.getValue());
		String password = _password.getValue();
		user.setPassword(password == null || password.length() == 0 ? null : com.fentenia.web.client.AppGlobal.md5(password));
		user.setRole(_role.getSelectedValue());
		return user;
	}
}
