/*
 * Builds an order form for buying an edition: a vertical radio group of four editions and an agent
 * count, plus hidden fields sent with it. The customer id goes in as a referrer field right away,
 * while company, email and phone are fetched asynchronously and appended only if an account owner
 * comes back. Those contact fields therefore arrive after the visible fields and are missing if
 * the form is submitted before the lookup returns.
 */
package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FieldEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.HiddenField;
import com.extjs.gxt.ui.client.widget.form.NumberField;
import com.extjs.gxt.ui.client.widget.form.Radio;
import com.extjs.gxt.ui.client.widget.form.RadioGroup;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.AccountOwner;
import com.fentenia.data.Customer;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

public class EditionSelector extends FormPanel {

	private Customer _customer;
	
	private Radio enterpriseAnnual,enterpriseMonthly,professionalAnnual,professionalMonthly;

	public EditionSelector(Customer customer) {
	
		this._customer = customer;
		
		buildUI();
		
		addHiddenField("referrer", String.valueOf(_customer.getId()));
		 
		ServiceProvider.getInstance().getPrefService().getAccountOwner(_customer.getId(), new AsyncCallback<AccountOwner>(){
		
			public void onFailure(Throwable caught) {
			
				AppGlobal.handleRequestException(caught);
			}
		
			public void onSuccess(AccountOwner owner) {
			
				// A null owner leaves only the referrer field.
				if(owner!=null){
					addHiddenField("contact_company", owner.getCompanyName());
					addHiddenField("contact_email", owner.getEmail());
					addHiddenField("contact_phone", owner.getPhone());
				}
			}
		
		});
		
	}

	private void buildUI(){
		setAction("http://sites.fastspring.com/STORE_ID/api/order");
		
		final RadioGroup editionsGroup = new RadioGroup();
		editionsGroup.setFieldLabel("Editions");
		editionsGroup.setOrientation(Style.Orientation.VERTICAL);
		editionsGroup.setName("product_1_path");
		
		enterpriseAnnual = new Radio();
		enterpriseAnnual.setBoxLabel("Enterprise Annual");
		enterpriseAnnual.setData("path","");
		
		enterpriseMonthly = new Radio();
		enterpriseMonthly.setBoxLabel("Enterprise Monthly");
		
		
		professionalAnnual = new Radio();
		professionalAnnual.setBoxLabel("Professional Annual");
		professionalMonthly = new Radio();
		professionalMonthly.setBoxLabel("Professional Monthly");
		
		editionsGroup.add(enterpriseAnnual);
		editionsGroup.add(enterpriseMonthly);
		editionsGroup.add(professionalAnnual);
		editionsGroup.add(professionalMonthly);
		
		add(editionsGroup);
		
		// On change, the group's raw value is replaced with the selected radio's "path" data, so
		// the posted product_1_path is that data rather than the box label.
		editionsGroup.addListener(Events.Change, new Listener<FieldEvent>(){

			public void handleEvent(FieldEvent be) {
				editionsGroup.setRawValue((String)editionsGroup.getValue().getData("path"));
				
			}
			
		});
		
		// Enabled before the initial setValue so the change listener also runs for the preselected
		// edition.
		editionsGroup.setFireChangeEventOnSetValue(true);
		editionsGroup.setValue(enterpriseAnnual);
		
		
		// Integer count of agents, at least 1 and defaulting to 5, posted as product_1_quantity.
		NumberField quantity = new NumberField();
		quantity.setFieldLabel("Agents");
		quantity.setName("product_1_quantity");
		quantity.setPropertyEditorType(Integer.class);
		quantity.setMinValue(1);
		quantity.setWidth(20);
		quantity.setValue(5);
		add(quantity);
		
	}
	
	
	/**
	 * Adds a hidden form field; called both during construction and later from the owner lookup
	 * callback.
	 */
	private void addHiddenField(String name,String value){
		HiddenField<String> hidden = new HiddenField<String>();
		hidden.setName(name);
		hidden.setValue(value);
		add(hidden);
	}
	
}
