package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.Viewport;
import com.extjs.gxt.ui.client.widget.layout.CenterLayout;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The page a validation link leads to ("act=validate&vk=..." for a new account, "act=ev&k=..."
 * for an added e-mail address): it sends the key to LoginService and tells whether it was
 * accepted, with a link to the sign-in page.
 */
public class ValidationPanel extends Viewport {

	public enum ValidationType {
		VALIDATE_REGISTER_USER, VALIDATE_EMAIL
	}

	private LayoutContainer _container = new LayoutContainer();
	private ValidationType _type;

	public ValidationPanel(String key, ValidationType type) {
		_type = type;
		setStyleName("main-view");
		setLayout(new CenterLayout());
		_container.setStyleName("reg-info-panel");
		_container.setLayoutOnChange(true);
		add(_container);
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			public void onFailure(Throwable caught) {
				showResult(false);
			}

			public void onSuccess(String result) {
				showResult("succeed".equals(result));
			}
		};
		if (type == ValidationType.VALIDATE_EMAIL) {
			// the key is the service's last argument
			ServiceProvider.getInstance().getLoginService().validateEmail(null, null, key, callback);
		} else {
			ServiceProvider.getInstance().getLoginService().validateRegisterUser(key, callback);
		}
	}

	private void showResult(boolean succeed) {
		String message;
		if (_type == ValidationType.VALIDATE_EMAIL) {
			message = succeed ? AppGlobal.getAppConstants().validateEmailSucceed() : AppGlobal.getAppConstants().validateEmailFailed();
		} else {
			message = succeed ? AppGlobal.getAppConstants().accountRegisterComplete() : AppGlobal.getAppConstants().validateAccountFailed();
		}
		_container.removeAll();
		_container.add(new Html("<div>" + message + "</div><div>&nbsp;</div><div><a href=\"" + AppGlobal.getServerURL() + "\">"
				+ AppGlobal.getAppConstants().gotoLoginPage() + "</a></div>"));
	}
}
