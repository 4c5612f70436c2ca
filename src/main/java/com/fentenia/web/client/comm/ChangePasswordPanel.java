package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The change-password form: old, new and confirmed password. doSubmit checks them against the
 * customer's password policy and sends their MD5s to UserService.changePassword; a change that
 * went through hands the returned sign-in cookie value to changePasswordCallback.
 */
public class ChangePasswordPanel extends FormPanel {

	private TextField<String> _oldPwdField;
	private TextField<String> _newPwdField;
	private TextField<String> _confirmPwdField;

	public ChangePasswordPanel() {
		_oldPwdField = createPasswordField(AppGlobal.getAppConstants().labelOldPassword());
		_newPwdField = createPasswordField(AppGlobal.getAppConstants().labelNewPassword());
		_confirmPwdField = createPasswordField(AppGlobal.getAppConstants().labelConfirmPassword());
	}

	private TextField<String> createPasswordField(String label) {
		TextField<String> field = new TextField<String>();
		field.setPassword(true);
		field.setFieldLabel(label);
		add(field);
		return field;
	}

	public void doSubmit() {
		String oldPwd = _oldPwdField.getValue();
		String newPwd = _newPwdField.getValue();
		String confirmPwd = _confirmPwdField.getValue();
		if (oldPwd == null || oldPwd.length() == 0) {
			AppGlobal.alert(AppGlobal.getAppConstants().oldPasswordRequired());
			return;
		}
		if (newPwd == null || newPwd.length() == 0) {
			AppGlobal.alert(AppGlobal.getAppConstants().newPasswordRequired());
			return;
		}
		if (!newPwd.equals(confirmPwd)) {
			AppGlobal.alert(AppGlobal.getAppConstants().passwordNotMatch());
			return;
		}
		if (!validatePasswordPolicy(newPwd)) {
			return;
		}
		String[] passwords = new String[] { AppGlobal.md5(oldPwd), AppGlobal.md5(newPwd), AppGlobal.md5(confirmPwd) };
		ServiceProvider.getInstance().getUserService().changePassword(passwords, new AsyncCallback<String>() {
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(String ckValue) {
				if (ckValue == null) {
					AppGlobal.alert(AppGlobal.getAppConstants().incorrectOldPassword());
				} else {
					changePasswordCallback(ckValue);
				}
			}
		});
	}

	/** Clears the fields' invalid marks. */
	public void clearInvalid() {
		_oldPwdField.clearInvalid();
		_newPwdField.clearInvalid();
		_confirmPwdField.clearInvalid();
	}

	/**
	 * Called with the new sign-in cookie value once the password is changed.
	 */
	protected void changePasswordCallback(String ckValue) {
	}

	/**
	 * Checks a new password against the current customer's policy; tells the user the policy's
	 * rule when it fails.
	 */
	public static boolean validatePasswordPolicy(String password) {
		short policy = AppGlobal.getCustomer() == null ? PasswordPolicy.LOW : AppGlobal.getCustomer().getPasswordPolicy();
		if (PasswordPolicy.accepts(password, policy)) {
			return true;
		}
		if (policy >= PasswordPolicy.HIGH) {
			AppGlobal.alert(AppGlobal.getAppConstants().highPasswordMsg());
		} else if (policy == PasswordPolicy.MEDIUM) {
			AppGlobal.alert(AppGlobal.getAppConstants().mediumPasswordMsg());
		} else {
			AppGlobal.alert(AppGlobal.getAppConstants().lowPasswordMsg());
		}
		return false;
	}
}
