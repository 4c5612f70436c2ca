/*
 * Form for creating or editing a customer account, left abstract so the host supplies
 * submitCallback. The constructor builds the fields, adding edition, service deadline, staff limit
 * and storage fields only in the hosted edition. It also starts an asynchronous data-source load,
 * then fills the fields from the given customer or from defaults. Enter in the name field or
 * doSubmit runs getCustomer, which validates input into a new Customer. That customer goes to the
 * main service as an update when one was given and as a create otherwise, and a non-null reply
 * leads to submitCallback.
 */
package com.fentenia.web.client.mgr;

import com.common.client.ui.ClientState;
import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.KeyListener;
import com.extjs.gxt.ui.client.event.SelectionChangedEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.util.DateWrapper;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.form.AdapterField;
import com.extjs.gxt.ui.client.widget.form.ComboBox.TriggerAction;
import com.extjs.gxt.ui.client.widget.form.DateField;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Customer;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.TimeZoneCombo;

import java.util.ArrayList;
import java.util.Date;

public abstract class AddCustomerPanel extends FormPanel {

	private TextField<String> _nameField;

	private SimpleComboBox2<String> _dsCombo;

	/**
	 * Holds only the tail shown after the read-only login URL prefix; getCustomer stores it as the
	 * customer's URL tail.
	 */
	private TextField<String> _siteField;

	private TextField<String> _maxStaffCountField;
	private TextField<String> _additionalStorageField;

	private TimeZoneCombo _timeZoneCombo;

	private SimpleComboBox2<Short> _editionCombo;
	private DateField _deadlineField;
	
	/**
	 * Customer being edited, or null when the panel creates one; it decides defaults, which
	 * service call is used and whether an id is carried over.
	 */
	private Customer _customer;

	private SimpleComboBox2<Short> _statusCombo;
	
	public AddCustomerPanel(Customer customer) {
		_timeZoneCombo = new TimeZoneCombo();
		_maxStaffCountField = new TextField<String>();
		_additionalStorageField = new TextField<String>();
		_customer = customer;
		setFrame(true);
		setHeaderVisible(false);

		_nameField = new TextField<String>();
		_nameField.setFieldLabel(AppGlobal.getAppConstants().labelCustomerName());
		setLabelWidth(180);
		setFieldWidth(470);
		add(_nameField);

		// Enter in the name field submits the whole form, the same as doSubmit.
		_nameField.addKeyListener(new KeyListener() {
			public void componentKeyPress(ComponentEvent event) {
				if (event.getKeyCode() != KeyCodes.KEY_ENTER)
					return;
				submitForm();
			}
		});
		
		// Outside the hosted edition _editionCombo and _deadlineField stay null, which later code
		// checks before using them.
		if(ClientState.getInstance().isHostedEdition()){
			
			_editionCombo = new SimpleComboBox2<Short>();
			_editionCombo.setFieldLabel("Edition");
			_editionCombo.setDisplayField("label");
			_editionCombo.setEditable(false);
			_editionCombo.setTriggerAction(TriggerAction.ALL);
			
			ListStore ls = new ListStore();
			// Each entry pairs a label with the short edition code 0 to 3 that getCustomer sends
			// and the selection listener below tests.
			ls.add(new SimpleComboStore("Free Edition",Short.valueOf((short)0),"label"));
			ls.add(new SimpleComboStore("Professional Edition",Short.valueOf((short)1),"label"));
			ls.add(new SimpleComboStore("Enterprise Edition",Short.valueOf((short)2),"label"));
			ls.add(new SimpleComboStore("Enterprise Trial Edition",Short.valueOf((short)3),"label"));
			
			_editionCombo.setStore(ls);
			add(_editionCombo);
			
			_deadlineField = new DateField();
			_deadlineField.setFieldLabel("Service To");
			add(_deadlineField);
			// The default deadline is today plus 30 days; while the field is visible, validation
			// rejects a blank value.
			DateWrapper dw = new DateWrapper(new Date()).addDays(30);
			_deadlineField.setValue(dw.asDate());
			_deadlineField.setAllowBlank(false);
			
			_maxStaffCountField.setFieldLabel("Max Staff Count");
			add(_maxStaffCountField);
			
			_additionalStorageField.setFieldLabel("Additional Storage (MB)");
			add(_additionalStorageField);
		}

		_timeZoneCombo.setFieldLabel(AppGlobal.getAppConstants().labelTimeZone()
				+ "<span style='color:red;font-size:10px'>*</span>");
		add(_timeZoneCombo);

		_dsCombo = new SimpleComboBox2<String>();
		_dsCombo.setDisplayField("dsName");
		_dsCombo.setFieldLabel(AppGlobal.getAppConstants().labelDataSource());
		_dsCombo.setEditable(false);
		ListStore store = new ListStore();
		_dsCombo.setStore(store);

		// Data sources load asynchronously. On success the edited customer's data source, or
		// else the first entry, is selected. A null
		// result leaves the combo empty, and getCustomer then refuses to build a customer.
		ServiceProvider.getInstance().getMainService().getDataSources(
				new AsyncCallback<ArrayList<String>>(){

					
					public void onFailure(Throwable e) {
						AppGlobal.handleRequestException(e);
					}

					
					public void onSuccess(ArrayList<String> result) {
						if (result != null) {
							for (String name : result) {
								SimpleComboStore<String> scs = new SimpleComboStore<String>(
										name, name, "dsName");
								_dsCombo.getStore().add(scs);
							}

							if (_customer != null && _customer.getDataSource() != null) {
								_dsCombo.setSimpleValue(_customer.getDataSource());
							} else {
								_dsCombo.setValue(
										_dsCombo.getStore().getAt(0));
							}
						}
					}
				});

		add(_dsCombo);

		_siteField = new TextField<String>();
		_siteField.setWidth(100);

		HorizontalPanel hp = new HorizontalPanel();
		TableData ldAddress = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
		ldAddress.setWidth("370px");
		TextField url = new TextField<String>();
		url.setReadOnly(true);
		url.setWidth(370);

		// The prefix is the server URL followed by "?c=", so a tail of acme reads as that URL plus
		// ?c=acme.
		url.setValue(AppGlobal.getServerURL()

		+ "?" + "c" + "=");
		url.setStyleName("site-address");
		hp.add(url, ldAddress);

		TableData ldSite = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
		ldSite.setWidth("50px");
		hp.add(_siteField, ldSite);

		AdapterField siteField = new AdapterField(hp);
		siteField.setFieldLabel(AppGlobal.getAppConstants().customerLoginURL());
		add(siteField);

		AdapterField noteField = new AdapterField(new Html(
				"<div class=\"label-info\" style=\"color:gray;font-size:12px\"><strong>"
						+AppGlobal.getAppConstants().note()
						+":</strong>"+AppGlobal.getAppConstants().noteSiteAddressRequirement()	+ "</div>"));
		noteField.setLabelSeparator("&nbsp;");
		add(noteField);

		_statusCombo = new SimpleComboBox2<Short>();
		_statusCombo.setFieldLabel(AppGlobal.getAppConstants().labelStatus());
		_statusCombo.setTriggerAction(TriggerAction.ALL);
		// Status codes 0, 1 and 2 map to unverified, normal and suspended; a new customer starts
		// at 1, and force selection keeps the value to a listed entry.
		_statusCombo.add((short) 0,AppGlobal.getAppConstants().statusUnverified());
		_statusCombo.add((short) 1,AppGlobal.getAppConstants().statusNormal());
		_statusCombo.add((short) 2,AppGlobal.getAppConstants().statusSuspended());
		_statusCombo.setSimpleValue((short) 1);
		_statusCombo.setEditable(false);
		_statusCombo.setForceSelection(true);
		add(_statusCombo);
		
		if(_editionCombo != null){
			_editionCombo.addSelectionChangedListener(new SelectionChangedListener<SimpleComboStore<Short>>(){

				@Override
				public void selectionChanged(SelectionChangedEvent<SimpleComboStore<Short>> se) {
					// A cleared selection counts as edition 0; codes 1 to 3 show the deadline
					// field, and any other code leaves its visibility unchanged.
					short edition=(se.getSelectedItem()!= null)?se.getSelectedItem().getValue().shortValue():0;
					if(edition == 0){
						// the free edition has no service deadline
						_deadlineField.setVisible(false);
						_deadlineField.setValue(null);
					}else if(edition == 1){
						
						_deadlineField.setVisible(true);
						
					}else if(edition == 2){
						
						_deadlineField.setVisible(true);
						
					}else if(edition == 3){
						
						_deadlineField.setVisible(true);
						
					}
				}});
			
			// Change events are enabled before the default edition 0 is set, so this programmatic
			// selection and the one in populateFields also raise change events.
			_editionCombo.setFireChangeEventOnSetValue(true);
			_editionCombo.setSimpleValue((short) 0);
		}

		// Runs last, after every field and the edition listener exist, so edit mode overwrites the
		// defaults set above.
		populateFields();
	}

	/**
	 * For an existing customer, copies its values and disables the data source combo so the source
	 * cannot change on update. The data source list is still loading here, which is why the load
	 * callback selects the customer's source again. For a new customer, staff count starts at -1,
	 * storage at 0 and time zone at the signed-in customer's.
	 */
	private void populateFields() {
		if (_customer != null) {
			_nameField.setValue(_customer.getName());
			_maxStaffCountField.setValue(String.valueOf(_customer.getMaxStaffCount()));
			_additionalStorageField.setValue(String.valueOf(_customer.getAdditionalStorage()));
			_dsCombo.setSimpleValue(_customer.getDataSource());
			_siteField.setValue(_customer.getUrlTail());
			_timeZoneCombo.setSimpleValue(_customer.getTimeZoneData());
			_dsCombo.setEnabled(false);
			_statusCombo.setSimpleValue(_customer.getStatus());
			
			if(_editionCombo != null){
				_editionCombo.setSimpleValue(_customer.getEdition());
				_deadlineField.setValue(_customer.getDeadLine());
			}
		}else{
			_maxStaffCountField.setValue("-1");
			_additionalStorageField.setValue("0");
			_timeZoneCombo.setSimpleValue(AppGlobal.getCustomer().getTimeZoneData());
		}
	}

	public void doSubmit() {
		submitForm();
	}
	
	
	/**
	 * Checks name, site tail, numbers and data source in that order, stopping at the first failure
	 * with an alert and a null result. A failed deadline check returns null with no alert of its
	 * own. The result is always a fresh Customer, never the edited object.
	 */
	public Customer getCustomer(){
		String name = _nameField.getValue();
		if (name == null || name.trim().length() == 0) {
			AppGlobal.alert(AppGlobal.getAppConstants().customerNameRequired());
			return null;
		}

		String siteAddress = _siteField.getValue();
			
		if (siteAddress == null || siteAddress.trim().length() == 0) {
			AppGlobal.alert(AppGlobal.getAppConstants().noteEnterSiteAddress());
			return null;
		}

		// Only letters, digits and underscore pass, so acme_1 is accepted while acme-1 or a tail
		// with spaces is rejected; the value is then stored as entered.
		if (!siteAddress.matches("[a-zA-Z0-9_]+")) {
			AppGlobal.alert(AppGlobal.getAppConstants().invalidSiteAddress());
			return null;
		}

		Customer customer = new Customer();
		customer.setName(name);
		
		// parseShort throws NumberFormatException for text that is not an integer in
		// -32768..32767. An alert is shown in that case.
		try {
			// An empty staff or storage field yields null, which the parse methods also reject, so
			// it leads to the same alert.
			customer.setMaxStaffCount(Short.parseShort(_maxStaffCountField.getValue()));
			customer.setAdditionalStorage(Integer.parseInt(_additionalStorageField.getValue()));
		} catch (NumberFormatException e) {
			AppGlobal.alert(AppGlobal.getAppConstants().invalidNumberFormat());
			return null;
		}
		

		SimpleComboStore<String> selected = _dsCombo.getValue();
		if (selected == null) {
			AppGlobal.alert(AppGlobal.getAppConstants().dataSourceRequired());
			return null;
		}

		String ds = selected.getValue();

		customer.setDataSource(ds);
		customer.setUrlTail(siteAddress);
		
		// The time zone is copied only when one is selected; no selection is not an error.
		if (_timeZoneCombo.getValue() != null){
			customer.setTimeZoneData(_timeZoneCombo.getSimpleValue());
		}
		
		if(ClientState.getInstance().isHostedEdition()){
			short edition = _editionCombo.getSimpleValue().shortValue();
			customer.setEdition(edition);
			// A hidden deadline, as for the free edition, is not copied; a visible one must pass
			// validate, which rejects a blank value.
			if(_deadlineField.isVisible()){
				if(!_deadlineField.validate()){
					return null;
				}				
				
				customer.setDeadLine(_deadlineField.getValue());
			}
		}
		
		customer.setStatus(_statusCombo.getSimpleValue().shortValue());
		
		// Only edit mode copies the id; a created customer leaves it unset.
		if (_customer != null) {
			customer.setId(_customer.getId());
		}
		
		return customer;
	}

	/**
	 * Sends nothing when getCustomer returned null; otherwise the mode is chosen by whether the
	 * panel was built with a customer.
	 */
	private void submitForm() {
		
		Customer customer = getCustomer();
		if(customer==null) return;		

		if (_customer != null) {

			submitUpdate(customer);
		} else {
			submitCreate(customer);
		}
	}

	/**
	 * Update and create handle replies alike: a null customer shows the same failure alert, and
	 * submitCallback runs only for a non-null one.
	 */
	private void submitUpdate(Customer customer) {

		ServiceProvider.getInstance().getMainService()
				.updateCustomer(customer, new AsyncCallback<Customer>() {
					
					public void onFailure(Throwable e) {
						handleSubmitError(e);
					}

					
					public void onSuccess(Customer result) {
						if (result == null)
							AppGlobal.alert(AppGlobal.getAppConstants().addCustomerFailed());
						else
							submitCallback();
					}
				});
	}

	private void submitCreate(Customer customer) {

		ServiceProvider.getInstance().getMainService()
				.addCustomer(customer, new AsyncCallback<Customer>() {
					
					public void onFailure(Throwable e) {
						handleSubmitError(e);
					}

					
					public void onSuccess(Customer result) {
						if (result == null)
							AppGlobal.alert(AppGlobal.getAppConstants().addCustomerFailed());
						else
							submitCallback();
					}
				});
	}

	/**
	 * Maps known server message codes to specific alerts; any other message, including a null one,
	 * goes to the shared request handler.
	 */
	private void handleSubmitError(Throwable e) {
		String msg = e.getMessage();
		if ("customer_exist".equals(msg))
			AppGlobal.alert(AppGlobal.getAppConstants().customerExist());
		else if ("url_used".equals(msg))
			AppGlobal.alert(AppGlobal.getAppConstants().urlUsed());
		else if ("hosted_config_mail_failed".equals(msg)) {
			AppGlobal.alert(AppGlobal.getAppConstants().hostedConfigMailFailed());
		} else {
			AppGlobal.handleRequestException(e);
		}
	}

	/**
	 * Implemented by the host to react after a create or update has returned a customer.
	 */
	public abstract void submitCallback();
}
