package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FormEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.FileUploadField;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.LabelField;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Customer;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.PrefPanel;
import com.fentenia.data.Attach;
import java.util.ArrayList;

/**
 * The title and logo of the customer's site. The logo is uploaded first (MainServlet keeps it in the
 * customer's folder under the web application's "data", where the header shows it); Apply stores the
 * title and the file name through updateCustomerSiteData.
 */
public class PrefSitePanel extends PrefPanel {
	private TextField<String> _titleField = new TextField<String>();
	private LabelField _logoLabel = new LabelField();
	private FormPanel _uploadForm = new FormPanel();
	private String _logo;

	public PrefSitePanel() {
		setHeaderVisible(false);
		setBodyBorder(false);

		Customer customer = AppGlobal.getCustomer();
		_logo = customer.getLogo();

		_uploadForm.setHeaderVisible(false);
		_uploadForm.setBodyBorder(false);
		_uploadForm.setLabelWidth(labelWidth);
		_uploadForm.setFieldWidth(fieldWidth);
		_uploadForm.setAction(GWT.getHostPageBaseURL() + "MainServlet.hd?_utp=logo");
		_uploadForm.setEncoding(FormPanel.Encoding.MULTIPART);
		_uploadForm.setMethod(FormPanel.Method.POST);

		_titleField.setFieldLabel(AppGlobal.getAppConstants().txtAppTitle());
		_titleField.setValue(customer.getTitle());
		_uploadForm.add(_titleField);

		_logoLabel.setFieldLabel(AppGlobal.getAppConstants().customLogo());
		_logoLabel.setValue(_logo);
		_uploadForm.add(_logoLabel);

		final FileUploadField uploadField = new FileUploadField();
		uploadField.setName("logo_" + System.currentTimeMillis());
		uploadField.setFieldLabel(AppGlobal.getAppConstants().upload());
		_uploadForm.add(uploadField);
		_uploadForm.addButton(new Button(AppGlobal.getAppConstants().upload(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				if (uploadField.getValue() != null && uploadField.getValue().length() > 0) {
					_uploadForm.submit();
				}
			}
		}));
		// once the file is posted, the server hands back what it stored
		_uploadForm.addListener(Events.Submit, new Listener<FormEvent>() {
			public void handleEvent(FormEvent be) {
				ServiceProvider.getInstance().getMainService().submitAttachCallback(new LogoUploadCallback(PrefSitePanel.this));
			}
		});
		add(_uploadForm);
	}

	static void setUploadedFile(PrefSitePanel panel, String name) {
		panel._logo = name;
		panel._logoLabel.setValue(name);
	}

	public void applySettings() {
		final Customer customer = AppGlobal.getCustomer();
		final String title = _titleField.getValue();
		Customer site = new Customer();
		site.setId(customer.getId());
		site.setTitle(title);
		site.setLogo(_logo);
		ServiceProvider.getInstance().getMainService().updateCustomerSiteData(site, new AsyncCallback<String>() {
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(String result) {
				if ("succeed".equals(result)) {
					customer.setTitle(title);
					customer.setLogo(_logo);
					applyCallback();
				} else {
					AppGlobal.alert(AppGlobal.getAppConstants().updateFailed());
				}
			}
		});
	}

	/**
	 * Receives the attachments from an upload and hands the first one's name to the panel.
	 */
	static class LogoUploadCallback implements AsyncCallback<ArrayList<Attach>> {
		final PrefSitePanel panel;

		LogoUploadCallback(PrefSitePanel prefSitePanel) {
			panel = prefSitePanel;
		}

		public void onFailure(Throwable caught) {
			AppGlobal.handleRequestException(caught);
		}

		public void onSuccess(ArrayList<Attach> attaches) {

			// An empty list does nothing. Only null is reported as an upload failure, and any entries
			// after the first are ignored.
			if (attaches != null && attaches.size() > 0) {
				Attach attach = attaches.get(0);
				PrefSitePanel.setUploadedFile(panel, attach.getName());
			} else if (attaches == null) {
				AppGlobal.alert(AppGlobal.getAppConstants()
						.uploadFileFailed());
			}
		}
	}
}
