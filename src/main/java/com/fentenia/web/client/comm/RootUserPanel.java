/*
 * Builds the create-or-edit form for a system manager and turns its fields into a User that
 * doSubmit sends to the server. The _user field fixes the mode once, in the constructor. The
 * constructor, getUser and doSubmit each test it for null, so the fields shown, the fields copied
 * and the service call chosen always match. getUser does all validation and returns null to stop a
 * submit. The stored user reaches the page only through submitCallback.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

/**
 * A user of the system manager (role 0): login name, display name, e-mail, phone and password.
 * Without a user it adds one (UserService.addUser), with one it changes it (modifyUser); the
 * login name of an existing user stays. submitCallback gets the user the server stored.
 */
public class RootUserPanel extends FormPanel
{
	/**
	 * Null means a new user is being added; otherwise this is the very object that getUser edits
	 * and returns.
	 */
	private User _user;
	private TextField<String> _name = new TextField<String>();
	private TextField<String> _displayName = new TextField<String>();
	private TextField<String> _email = new TextField<String>();
	private TextField<String> _phone = new TextField<String>();
	private TextField<String> _password = new TextField<String>();
	private TextField<String> _confirm = new TextField<String>();

	public RootUserPanel()
	{
		this(null);
	}

	public RootUserPanel(User user)
	{
		_user = user;
		setHeaderVisible(false);
		setBorders(false);
		setBodyBorder(false);
		setLabelWidth(120);
		_name.setFieldLabel(AppGlobal.getAppConstants().labelUserName());
		_name.setAllowBlank(false);
		_displayName.setFieldLabel(AppGlobal.getAppConstants().displayName());
		_email.setFieldLabel(AppGlobal.getAppConstants().labelEmail());
		_email.setAllowBlank(false);
		_phone.setFieldLabel(AppGlobal.getAppConstants().labelPhone());
		_password.setFieldLabel(AppGlobal.getAppConstants().labelPassword());
		_password.setPassword(true);
		_confirm.setFieldLabel(AppGlobal.getAppConstants().labelConfirmPassword());
		_confirm.setPassword(true);
		// A new user must get a password. For an existing user the password may stay blank,
		// because getUser sets it only when the field's value is non-null.
		if (user == null) {
			_password.setAllowBlank(false);
		}
		else {
			_name.setValue(user.getName());
			// Name and e-mail are locked for an existing user because getUser copies them only
			// when creating, so edits here would be dropped anyway.
			_name.setReadOnly(true);
			_displayName.setValue(user.getDisplayName());
			_email.setValue(user.getPrimaryEmailAccount());
			_email.setReadOnly(true);
			_phone.setValue(user.getPhone());
		}
		add(_name);
		add(_displayName);
		add(_email);
		add(_phone);
		add(_password);
		add(_confirm);
	}

	/**
	 * The user the fields hold, or null when they are not valid or the passwords differ.
	 */
	public User getUser()
	{
		if (!isValid()) {
			return null;
		}
		String password = _password.getValue();
		// markInvalid puts the message on the confirm field, and the null return makes doSubmit
		// stop before any request is sent.
		if (password != null && !password.equals(_confirm.getValue())) {
			_confirm.markInvalid(AppGlobal.getAppConstants().passwordNotMatch());
			return null;
		}
		// For an edit the passed-in User is changed in place, not copied, so the caller's object
		// already holds the new values before the server answers.
		User user = _user == null ? new User() : _user;
		if (_user == null) {
			// trim cannot meet null here: isValid passed, and both name and e-mail disallow blank
			// values.
			user.setName(_name.getValue().trim());
			user.setEmails(_email.getValue().trim());
			user.setRole(0);
			user.setValidated(true);
		}
		user.setDisplayName(_displayName.getValue());
		user.setPhone(_phone.getValue());
		if (password != null) {
			user.setPassword(password);
		}
		return user;
	}

	public void doSubmit()
	{
		User user = getUser();
		if (user == null) {
			return;
		}
		AsyncCallback<User> callback = new AsyncCallback<User>() {
			public void onFailure(Throwable throwable) {
				AppGlobal.handleRequestException(throwable);
			}

			public void onSuccess(User u) {
				// A null reply counts as a failed store and only raises an alert; submitCallback
				// is not called.
				if (u != null) {
					submitCallback(u);
				}
				else {
					AppGlobal.alert(AppGlobal.getAppConstants().updateFailed());
				}
			}
		};
		// This is the same null test as the constructor's, so a form built without a user always
		// adds one and a form built with a user always modifies it.
		if (_user == null) {
			ServiceProvider.getInstance().getUserService().addUser(user, callback);
		}
		else {
			ServiceProvider.getInstance().getUserService().modifyUser(user, callback);
		}
	}

	/**
	 * Does nothing here; override it to react to the User the server returned, which may differ
	 * from the one getUser built.
	 */
	public void submitCallback(User user)
	{
	}
}
