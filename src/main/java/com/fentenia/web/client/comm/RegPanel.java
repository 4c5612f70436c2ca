/*
 * Fills the browser window with a centred form of four fields and a Register button. register
 * checks the input in order, stops at the first problem, builds a User from the input and sends
 * it. On success the form is replaced by a message about the registration and the validation it
 * still needs. On failure or a null answer an alert is shown and the form stays for another try.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.Viewport;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.CenterLayout;
import com.fentenia.data.Customer;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Open registration of an end user (role 3) to a customer's help desk: e-mail, name and password
 * go to LoginService.registerUser, which mails the validation link.
 */
public class RegPanel extends Viewport {

	private Customer _customer;
	private LayoutContainer _container = new LayoutContainer();
	private TextField<String> _emailField = new TextField<String>();
	private TextField<String> _nameField = new TextField<String>();
	private TextField<String> _passwordField = new TextField<String>();
	private TextField<String> _confirmField = new TextField<String>();

	public RegPanel(Customer customer) {
		_customer = customer;
		setStyleName("main-view");
		setLayout(new CenterLayout());
		_container.setLayout(new CenterLayout());
		// Layout on change makes the message that replaces the form appear without a manual layout
		// call.
		_container.setLayoutOnChange(true);
		add(_container);

		FormPanel form = new FormPanel();
		form.setFrame(true);
		form.setHeadingHtml(AppGlobal.getAppConstants().registerTo() + " " + customer.getName());
		form.setWidth(380);
		form.setLabelWidth(120);
		_emailField.setFieldLabel(AppGlobal.getAppConstants().labelEmail());
		_nameField.setFieldLabel(AppGlobal.getAppConstants().displayName());
		_passwordField.setFieldLabel(AppGlobal.getAppConstants().labelPassword());
		_passwordField.setPassword(true);
		_confirmField.setFieldLabel(AppGlobal.getAppConstants().labelConfirmPassword());
		_confirmField.setPassword(true);
		form.add(_emailField);
		form.add(_nameField);
		form.add(_passwordField);
		form.add(_confirmField);
		form.setButtonAlign(Style.HorizontalAlignment.CENTER);
		form.addButton(new Button(AppGlobal.getAppConstants().register(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				register();
			}
		}));
		_container.add(form);
	}

	private void register() {
		String email = _emailField.getValue();
		String password = _passwordField.getValue();
		// The checks run in this order: e-mail (a value that is blank after trimming counts as
		// empty), password, confirmation match, then password policy. The display name is not
		// checked and may be null.
		if (email == null || email.trim().length() == 0) {
			AppGlobal.alert(AppGlobal.getAppConstants().emailRequired());
			return;
		}
		if (password == null || password.length() == 0) {
			AppGlobal.alert(AppGlobal.getAppConstants().passwordRequired());
			return;
		}
		if (!password.equals(_confirmField.getValue())) {
			AppGlobal.alert(AppGlobal.getAppConstants().passwordNotMatch());
			return;
		}
		// Nothing is sent when the policy check fails; any message for that case comes from
		// ChangePasswordPanel.
		if (!ChangePasswordPanel.validatePasswordPolicy(password)) {
			return;
		}
		User user = new User();
		// The trimmed e-mail serves both as the login name and as the address.
		user.setName(email.trim());
		user.setDisplayName(_nameField.getValue());
		user.setEmails(email.trim());
		// Only the result of AppGlobal.md5 on the password goes to the server.
		user.setPassword(AppGlobal.md5(password));
		user.setRole(3);
		// Ties the account to the customer whose help desk this page belongs to.
		user.setCustomerID(_customer.getId());
		ServiceProvider.getInstance().getLoginService().registerUser(user, new AsyncCallback<User>() {
			public void onFailure(Throwable caught) {
				// The exception's own message is appended to the failure text.
				AppGlobal.alert(AppGlobal.getAppConstants().accountRegisterFailed() + " " + caught.getMessage());
			}

			public void onSuccess(User result) {
				if (result == null) {
					AppGlobal.alert(AppGlobal.getAppConstants().accountRegisterFailed());
					return;
				}
				// Removing the form leaves nothing on the page to submit a second time.
				_container.removeAll();
				_container.add(new Html("<div class=\"reg-info-panel\"><div>" + AppGlobal.getAppConstants().accountRegisterSucceed()
						+ "</div><div>&nbsp;</div><div>" + AppGlobal.getAppConstants().validationRequiredNote() + "</div></div>"));
			}
		});
	}
}
