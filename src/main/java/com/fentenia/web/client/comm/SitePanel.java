/*
 * Edits the public web server host and port of the installation and sends them to the login
 * service as a Site. The fields start from the given site, or from port 80 when there is none.
 * doSubmit validates the form, builds a Site and calls LoginService.setSite. Only a "succeed"
 * reply runs submitCallback, which subclasses override to react once the site is stored.
 */
package com.fentenia.web.client.comm;

import com.common.client.data.Site;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.NumberField;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

/**
 * The public web server of the installation (host and port), stored with LoginService.setSite.
 */
public class SitePanel extends FormPanel
{
	private TextField<String> _server = new TextField<String>();
	private NumberField _port = new NumberField();

	public SitePanel(Site site)
	{
		setHeaderVisible(false);
		setBorders(false);
		setBodyBorder(false);
		setLabelWidth(80);
		_server.setFieldLabel(AppGlobal.getAppConstants().server());
		_server.setAllowBlank(false);
		add(_server);
		_port.setFieldLabel(AppGlobal.getAppConstants().port());
		_port.setPropertyEditorType(Integer.class);
		_port.setAllowDecimals(false);
		// Together with setMaxValue this keeps the port inside the TCP range 1 to 65535, so 0 or
		// 70000 fails isValid.
		_port.setMinValue(1);
		_port.setMaxValue(65535);
		_port.setAllowBlank(false);
		add(_port);
		if (site != null) {
			_server.setValue(site.getServer());
			_port.setValue(site.getPort());
		}
		else {
			// With no stored site the server stays empty, which blocks submission, and the port
			// defaults to 80.
			_port.setValue(80);
		}
	}

	/**
	 * Stores the site when the fields are valid; submitCallback runs once the server has it.
	 */
	public void doSubmit()
	{
		// isValid applies the blank, decimal and range rules set in the constructor, so an invalid
		// form returns without any request.
		if (!isValid()) {
			return;
		}
		Site site = new Site();
		site.setServer(_server.getValue().trim());
		// The field's editor type is Integer with decimals disallowed, so intValue does not drop a
		// fraction here.
		site.setPort(_port.getValue().intValue());
		ServiceProvider.getInstance().getLoginService().setSite(site, new AsyncCallback<String>() {
			public void onFailure(Throwable throwable) {
				AppGlobal.handleRequestException(throwable);
			}

			public void onSuccess(String s) {
				// Only the exact reply "succeed" counts; any other string, including null, shows
				// the failure alert and skips submitCallback.
				if ("succeed".equals(s)) {
					submitCallback();
				}
				else {
					AppGlobal.alert(AppGlobal.getAppConstants().setServerSiteFailed());
				}
			}
		});
	}

	/**
	 * Empty hook that runs only after a successful save; subclasses override it, for example to
	 * close the dialog holding the form.
	 */
	protected void submitCallback()
	{
	}
}
