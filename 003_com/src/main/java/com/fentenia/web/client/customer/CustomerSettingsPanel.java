/*
 * Builds a customer settings form with owner, user admission, email signature, domain mapping and
 * password policy sections, and saves it through a chain of asynchronous calls. doSubmit hands off
 * to the owner panel, whose submitCallback override starts saveSettings. That stores the
 * preference settings, then the customer's list type and domains, then the password policy, and
 * finally calls the empty submitCallback hook. The shared _customer object is changed in place and
 * restored when the domain limit or the server rejects the update.
 */
package com.fentenia.web.client.customer;

import com.common.client.ui.ClientState;
import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextArea;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.fentenia.data.Customer;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.BaseAsyncCallback;

public class CustomerSettingsPanel extends FormPanel
{
	/**
	 * Its submitCallback override is the entry point of the save chain started by doSubmit.
	 */
	private AccountOwnerPanel _ownerPanel;
	/**
	 * Set only in the first branch of the constructor, so a null value tells saveSettings to skip
	 * straight to the password policy.
	 */
	private UserAdmissionPanel _admissionPanel; 
	private Customer _customer;
	private TextField<String> _domainsField;
	private TextArea _signatureArea;
	
	public CustomerSettingsPanel(Customer customer)
	{
		setHeaderVisible(false);
		setBorders(false);
		setBodyBorder(false);
		setScrollMode(Scroll.AUTO);
		
		_customer = customer;
		_ownerPanel = new AccountOwnerPanel(_customer, AppGlobal.getAppConstants().accountOwner())
		{
			protected void submitCallback()
			{
				saveSettings();
			}
		};
		add(_ownerPanel);
		
		PasswordPolicyPanel pwdPolicyPanel = null;
		
		// The admission, signature and domain sections are built unless the edition is MSP and the
		// current user's role is 0; in that case only the password policy panel is added.
		if(!AppGlobal.getEdition().isMsp() || AppGlobal.getCurrentUser().getRole() != 0)
		{
			_admissionPanel = new UserAdmissionPanel(AppGlobal.getAppConstants().userAdmission());
			add(_admissionPanel);
			
			FieldSet fieldSet = new FieldSet();
			
			_signatureArea = new TextArea();
			_signatureArea.setWidth(500);
			// The signature is read from and later written back to the preference customer
			// settings, not to _customer.
			String signature = AppGlobal.getPrefCustomer().getPrefCustomerSettings().getEmailSignature();
			_signatureArea.setValue(signature);
			fieldSet.add(_signatureArea);
			
			fieldSet.setHeading(AppGlobal.getAppConstants().signature());
			
			add(fieldSet);
			
			
			fieldSet = new FieldSet();
			_domainsField = new TextField<String>();
			_domainsField.setWidth(500);
			fieldSet.setHeading(AppGlobal.getAppConstants().domainMapping());
			_domainsField.setEmptyText("One or more domain names, separated by comma.");
			_domainsField.setValue(_customer.getUnFormattedDomains());
			
			fieldSet.add(_domainsField);
			UIUtils.attachHelp(_domainsField,  "doc/helpdesk/admin/domain_mapping.html");
			// The domain field is always created in this branch so getHosts can read it, but its
			// field set is added to the form only on the MSP edition.
			if(AppGlobal.getEdition().isMsp())
			{
				add(fieldSet);
			}
			
			// A maximum of 0 hides the domain section even when it was added.
			boolean visible = ClientState.getInstance().getMaxDomainMapping() > 0;
			fieldSet.setVisible(visible);
			
			
			pwdPolicyPanel = new PasswordPolicyPanel();
		}
		else
		{
			pwdPolicyPanel = new PasswordPolicyPanel();
		}

		add(pwdPolicyPanel);
		// Assigned here, after the panel is added, and read by updatePasswordPolicy at the end of
		// every save chain.
		_passwordPolicyPanel = pwdPolicyPanel;

		pwdPolicyPanel.setPasswordPolicy(_customer.getPasswordPolicy());
		
	}
	private PasswordPolicyPanel _passwordPolicyPanel; 

	public void doSubmit()
	{
		_ownerPanel.doSubmit();
	}
	
	/**
	 * Runs when the owner panel submits; the path depends on which constructor branch ran.
	 */
	private void saveSettings(){
		if(_admissionPanel != null)
		{
			AppGlobal.getPrefCustomer().getPrefCustomerSettings().setOpenRegister(_admissionPanel.getEnableOpenRegister());
			AppGlobal.getPrefCustomer().getPrefCustomerSettings().setEmailSignature(getSignature());
			// submitCustomerSettings runs only after the preference save succeeds, so the customer
			// settings are never sent before the signature and open-register flag.
			ServiceProvider.getInstance().getPrefService().savePrefCustomer(AppGlobal.getPrefCustomer(), 2, new BaseAsyncCallback<Object>(){
				public void onSuccess(Object result){
					submitCustomerSettings();
				}
			});
		}else{
			updatePasswordPolicy();
		}
	}
	
	private void submitCustomerSettings()
	{
		// A list type of -1 ends the chain here: domains and password policy are not saved and
		// submitCallback is not called.
		int listType = _admissionPanel.getWBListType();
		if(listType == -1)
			return;
		
		// The old list type and domains are kept so they can be put back if the limit check or the
		// server update fails.
		final int oldListType = _customer.getWBListType();
		String oldDomains = _customer.getDomains();
		_customer.setWBListType(listType);
		
		String hosts = getHosts();
		if(hosts == null)
			hosts = "";
		
		_customer.setUnFormattedDomains(hosts);
		final String oldDomains2 = oldDomains;
		
		final String[] hostsArray = _customer.getDomainArray();
		int length = hostsArray.length;
		int mapping = ClientState.getInstance().getMaxDomainMapping();
		// For example, with a maximum of 1 and two entries in the customer's domain array, the
		// alert is shown, the old values are restored and nothing is sent.
		if(length > mapping)
		{
			AppGlobal.alert("Only one domain mapping is allowed under Professional Edition. ");
			_customer.setDomains(oldDomains2);
			_customer.setWBListType(oldListType);
			return;
		}
			
		
		ServiceProvider.getInstance().getMainService().updateCustomerSettings(_customer, new BaseAsyncCallback<Object>(){
			public void onSuccess(Object result){
				updatePasswordPolicy();
			}

			public void onFailure(Throwable caught){
				// restore the values the customer had before the update
				_customer.setDomains(oldDomains2);
				_customer.setWBListType(oldListType);
				super.onFailure(caught);
			}
		});
	}
	
	/**
	 * Sends the policy only when the panel reports a change; either way the chain ends in
	 * submitCallback.
	 */
	public void updatePasswordPolicy()
	{
		if(_passwordPolicyPanel.changed())
		{
			short old = _passwordPolicyPanel.getOldPasswordPolicy();
			final short passwordPolicy = _passwordPolicyPanel.getPasswordPolicy();
			ServiceProvider.getInstance().getMainService().updatePasswordPolicy(old, passwordPolicy, new BaseAsyncCallback<Object>(){
				public void onSuccess(Object result)
				{
					// Resetting the panel with the saved value makes it the new baseline for the
					// next change check.
					_passwordPolicyPanel.setPasswordPolicy(passwordPolicy);
					submitCallback();
				}
			});
		}
		else
		{
			submitCallback();
		}
		
	}
	
	/**
	 * Empty hook called at the end of a successful save chain; subclasses override it to react
	 * once everything is stored.
	 */
	protected void submitCallback()
	{
		
	}
	
	/**
	 * The signature area exists only when _admissionPanel does, which is the only case in which
	 * saveSettings calls this.
	 */
	public String getSignature()
	{
		return (String) _signatureArea.getValue();
	}
	
	/**
	 * Read by submitCustomerSettings; a null value is saved as an empty string.
	 */
	public String getHosts()
	{
		return _domainsField.getValue();
	}
}
