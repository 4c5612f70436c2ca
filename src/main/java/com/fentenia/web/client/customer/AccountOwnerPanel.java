/*
 * Shows and edits one customer's account owner details: contact data, company name and URL,
 * country, VAT and address. The constructor builds seven text fields, keeps the customer, then
 * asks the preference service for the stored owner and fills the fields when a non-null owner
 * arrives. doSubmit reads the fields back into a new AccountOwner tagged with the customer's id,
 * sends it to the same service, and reports the outcome through submitCallback, which subclasses
 * override to react.
 */
package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.FormPanel.LabelAlign;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormData;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.AccountOwner;
import com.fentenia.data.Customer;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

public class AccountOwnerPanel extends FieldSet {

	private TextField<String> _emailField;
	private TextField<String> _phoneField;
	private TextField<String> _companyNameField;
	private TextField<String> _companyUrlField;
	private TextField<String> _countryField;
	private TextField<String> _vatField;
	private TextField<String> _addressField;
	/**
	 * Its id is used both to load and to tag the saved owner, so it must be non-null for the
	 * constructor and doSubmit to work.
	 */
	private Customer _customer;

	public AccountOwnerPanel(Customer customer, String headerText){
		setHeadingHtml(headerText);
		setScrollMode(Scroll.AUTO);
		FormLayout layout = new FormLayout();
		setLayout(layout);
		layout.setLabelAlign(LabelAlign.LEFT);
		// One FormData instance is shared by all seven fields, so each takes 85% of the fieldset
		// width.
		FormData labelData = new FormData("85%");
		_customer = customer;
		
		_emailField = new TextField<String>();
		_emailField.setFieldLabel(AppGlobal.getAppConstants().labelEmail());
		add(_emailField, labelData);

		_phoneField = new TextField<String>();
		_phoneField.setFieldLabel(AppGlobal.getAppConstants().labelPhone());
		add(_phoneField, labelData);

		_companyNameField = new TextField<String>();
		_companyNameField.setFieldLabel(AppGlobal.getAppConstants().companyName());
		add(_companyNameField, labelData);

		_companyUrlField = new TextField<String>();
		_companyUrlField.setFieldLabel("URL");
		add(_companyUrlField, labelData);

		_countryField = new TextField<String>();
		_countryField.setFieldLabel(AppGlobal.getAppConstants().country());
		add(_countryField, labelData);

		_vatField = new TextField<String>();
		_vatField.setFieldLabel("VAT");
		add(_vatField, labelData);

		_addressField = new TextField<String>();
		_addressField.setFieldLabel(AppGlobal.getAppConstants().address());
		add(_addressField, labelData);
		
		// Called only after every field exists, because showAccountOwner writes into each of them.
		loadAccountOwner();
	}
		
	/**
	 * Runs from the constructor and only fills the fields; submitCallback belongs to doSubmit.
	 */
	private void loadAccountOwner(){
		ServiceProvider.getInstance().getPrefService().getAccountOwner(_customer.getId(), 
				new AsyncCallback<AccountOwner>(){

					@Override
					public void onFailure(Throwable caught) {
						// Errors go to the application's shared handler, and the fields keep
						// whatever they held.
						AppGlobal.handleRequestException(caught);
					}

					@Override
					public void onSuccess(AccountOwner result) {
						// On a null result the fields are left as they were.
						if(result != null)
							showAccountOwner(result);
					}
					
				});
	}
	
	private void showAccountOwner(AccountOwner owner){
		if(owner == null)
			return;
				
		_emailField.setValue(owner.getEmail());
		_phoneField.setValue(owner.getPhone());
		_countryField.setValue(owner.getCountry());
		_vatField.setValue(owner.getVat());
		_addressField.setValue(owner.getAddress());
		_companyNameField.setValue(owner.getCompanyName());
		_companyUrlField.setValue(owner.getCompanyUrl());
	}
	
	// Every input is currently accepted.
	private boolean isValid(){
		return true;
	}
	
	/**
	 * Creates a fresh owner from the current field values; the null branch is not taken while
	 * isValid returns true.
	 */
	private AccountOwner buildAccountOwner(){
		if(!isValid()){
			return null;
		}
		
		AccountOwner owner = new AccountOwner();
		owner.setEmail(_emailField.getValue());
		owner.setPhone(_phoneField.getValue());
		owner.setAddress(_addressField.getValue());
		owner.setVat(_vatField.getValue());
		owner.setCountry(_countryField.getValue());
		owner.setCompanyName(_companyNameField.getValue());
		owner.setCompanyUrl(_companyUrlField.getValue());
		// The customer link comes from the panel, not from any field, so editing cannot move the
		// owner to another customer.
		owner.setCustomerId(_customer.getId());
		return owner;
	}
	
	/**
	 * Nothing is saved when buildAccountOwner returns null. The result goes to submitCallback:
	 * null on failure, the owner that was sent on success.
	 */
	public void doSubmit(){
		// Declared final so the anonymous callback can pass this same object on to submitCallback.
		final AccountOwner owner = buildAccountOwner();
		if(owner == null){
			return;
		}
		
		ServiceProvider.getInstance().getPrefService().saveAccountOwner(owner, 
				new AsyncCallback<AccountOwner>(){

					@Override
					public void onFailure(Throwable caught) {
						// The caught error is dropped here; subclasses learn only that the save
						// failed.
						submitCallback(null);
					}

					@Override
					public void onSuccess(AccountOwner result) {
						// The locally built owner is passed on, not the server's result, so
						// anything the server returns is ignored.
						submitCallback(owner);
					}
				});
	}
	
	// Hook for subclasses; does nothing by default.
	protected void submitCallback(AccountOwner value){
		
	}
}
