package com.fentenia.web.client.comm;

import com.common.client.data.Site;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.NumberField;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The public web server of the installation (host and port, LoginService.setSite), first filled
 * from the address the page was opened at. onSiteConfigured runs once the site is saved; the OK of
 * a ConfirmDialog holding it as its information saves it too.
 */
public class SiteInfoFieldSet extends FieldSet implements ConfirmDialog.Submitter {

	private TextField<String> _serverField = new TextField<String>();
	private NumberField _portField = new NumberField();

	/**
	 * @param serverEditable whether the host may be changed
	 * @param portEditable whether the port may be changed
	 * @param withSaveButton whether the fieldset has its own save button
	 */
	public SiteInfoFieldSet(boolean serverEditable, boolean portEditable, boolean withSaveButton) {
		setHeadingHtml(AppGlobal.getAppConstants().webServerInfo());
		setLayout(new FormLayout());
		// the dialogs that hold it are sized for the two fields; the save button scrolls into view
		setScrollMode(Scroll.AUTOY);
		_serverField.setFieldLabel(AppGlobal.getAppConstants().server());
		_serverField.setAllowBlank(false);
		_serverField.setValue(Window.Location.getHostName());
		_serverField.setEnabled(serverEditable);
		_portField.setFieldLabel(AppGlobal.getAppConstants().port());
		_portField.setPropertyEditorType(Integer.class);
		_portField.setAllowDecimals(false);
		String port = Window.Location.getPort();
		_portField.setValue(port == null || port.length() == 0 ? 80 : Integer.parseInt(port));
		_portField.setEnabled(portEditable);
		add(_serverField);
		add(_portField);
		if (withSaveButton) {
			FormPanel buttons = new FormPanel();
			buttons.setHeaderVisible(false);
			buttons.setBorders(false);
			buttons.setBodyBorder(false);
			buttons.addButton(new Button(AppGlobal.getAppConstants().save(), new SelectionListener<ButtonEvent>() {
				public void componentSelected(ButtonEvent ce) {
					save();
				}
			}));
			add(buttons);
		}
	}

	public Site getSite() {
		Site site = new Site();
		site.setServer(_serverField.getValue());
		site.setPort(_portField.getValue() == null ? 80 : _portField.getValue().intValue());
		return site;
	}

	public void save() {
		if (!_serverField.validate()) {
			return;
		}
		ServiceProvider.getInstance().getLoginService().setSite(getSite(), new AsyncCallback<String>() {
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(String result) {
				if ("succeed".equals(result)) {
					onSiteConfigured();
				} else {
					AppGlobal.alert(AppGlobal.getAppConstants().updateFailed());
				}
			}
		});
	}

	public void doSubmit(ConfirmDialog dialog) {
		save();
	}

	/**
	 * Runs once the site is saved.
	 */
	protected void onSiteConfigured() {
	}
}
