/*
 * Takes the address and account of an outside help desk, asks the import service for its views and
 * shows one checkbox per view, then sends the checked views for import. One button fills _views
 * and _viewBoxes from the service's answer, and the other reads the checkboxes back. Both lists
 * are cleared and refilled together, so they stay in step, and each checkbox carries its view
 * under the key "view".
 */
package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.fentenia.data.TicketView;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The page "act=import&from=zendesk": the address and account of the outside help desk, its
 * views (ImportService.getZendeskViews) to check, and the import of their tickets with the
 * groups, organisations and users (importZendesk).
 */
public class ImportZendeskPanel extends FormPanel {

	private TextField<String> _urlField = new TextField<String>();
	private TextField<String> _userField = new TextField<String>();
	private TextField<String> _passwordField = new TextField<String>();
	private LayoutContainer _views = new LayoutContainer();
	/**
	 * Mirrors the boxes added to _views, so the import can read them without walking the
	 * container.
	 */
	private List<CheckBox> _viewBoxes = new ArrayList<CheckBox>();

	public ImportZendeskPanel() {
		setFrame(true);
		setHeadingHtml(AppGlobal.getAppConstants().txtImport() + " - Zendesk");
		setWidth(420);
		_urlField.setFieldLabel("URL");
		_urlField.setAllowBlank(false);
		_userField.setFieldLabel(AppGlobal.getAppConstants().labelUserName());
		_passwordField.setFieldLabel(AppGlobal.getAppConstants().labelPassword());
		_passwordField.setPassword(true);
		add(_urlField);
		add(_userField);
		add(_passwordField);
		// Makes the container lay out again when the boxes are added later in the callback.
		_views.setLayoutOnChange(true);
		add(_views);
		setButtonAlign(Style.HorizontalAlignment.CENTER);
		addButton(new Button(AppGlobal.getAppConstants().ticketView(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				loadViews();
			}
		}));
		addButton(new Button(AppGlobal.getAppConstants().txtImport(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				importTickets();
			}
		}));
	}

	private void loadViews() {
		// Only the address is required; user and password go to the service as the fields return
		// them.
		if (!_urlField.validate()) {
			return;
		}
		ServiceProvider.getInstance().getImportService().getZendeskViews(_urlField.getValue(), _userField.getValue(),
				_passwordField.getValue(), new AsyncCallback<List<TicketView>>() {
					public void onFailure(Throwable caught) {
						AppGlobal.handleRequestException(caught);
					}

					public void onSuccess(List<TicketView> views) {
						// Old boxes are dropped before the null check, so a failed lookup leaves
						// no stale views to import.
						_views.removeAll();
						_viewBoxes.clear();
						if (views == null) {
							AppGlobal.alert(AppGlobal.getAppConstants().importFailed());
							return;
						}
						for (TicketView view : views) {
							CheckBox box = new CheckBox();
							box.setBoxLabel(view.getName());
							box.setData("view", view);
							// Every view starts checked, so an import right after loading takes
							// all of them.
							box.setValue(true);
							_viewBoxes.add(box);
							_views.add(box);
						}
					}
				});
	}

	private void importTickets() {
		List<TicketView> views = new ArrayList<TicketView>();
		for (CheckBox box : _viewBoxes) {
			// getValue returns a Boolean, so null counts as unchecked instead of failing on
			// unboxing.
			if (box.getValue() != null && box.getValue()) {
				views.add((TicketView) box.getData("view"));
			}
		}
		// Nothing is sent, and no message is shown, when no box is checked, which includes the
		// case where no views were loaded yet.
		if (!_urlField.validate() || views.isEmpty()) {
			return;
		}
		ServiceProvider.getInstance().getImportService().importZendesk(_urlField.getValue(), _userField.getValue(),
				_passwordField.getValue(), views, new AsyncCallback<String>() {
					public void onFailure(Throwable caught) {
						AppGlobal.alert(AppGlobal.getAppConstants().importFailed());
					}

					public void onSuccess(String result) {
						// The service reports failure through the string "failed" as well as by
						// exception; any other answer counts as success.
						if ("failed".equals(result)) {
							AppGlobal.alert(AppGlobal.getAppConstants().importFailed());
							return;
						}
						// The number shown is the count of views sent, not of tickets imported.
						AppGlobal.info(AppGlobal.getAppConstants().txtImport() + ": " + views.size());
					}
				});
	}
}
