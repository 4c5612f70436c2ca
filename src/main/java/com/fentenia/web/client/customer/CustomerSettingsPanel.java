/*
 * Builds a customer settings form and runs a chained save: owner details, then customer
 * preferences, then the WB list type and domain mappings, then the password policy. Submission
 * starts at doSubmit, which hands off to the owner panel, whose submitCallback override re-enters
 * here through saveCustomerSettings. Each remote call continues to the next step only on success,
 * and the chain ends in the overridable submitCallback hook. The admission, signature and domain
 * widgets exist only for some editions and roles, and the steps that read them are reached only
 * when the admission panel was built.
 */
package com.fentenia.web.client.customer;

import com.common.client.ui.ClientState;
import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.Radio;
import com.extjs.gxt.ui.client.widget.form.RadioGroup;
import com.extjs.gxt.ui.client.widget.form.TextArea;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.AccountOwner;
import com.fentenia.data.Customer;
import com.fentenia.data.PrefGlobal;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

public class CustomerSettingsPanel extends FormPanel {

	private AccountOwnerPanel _ownerPanel;

	private UserAdmissionPanel _admissionPanel;

	private Customer _customer;

	private TextField<String> _domainsField;

	private TextArea _signatureArea;

	private PasswordPolicyPanel _passwordPolicyPanel;

	public CustomerSettingsPanel(final Customer customer) {

		setHeaderVisible(false);
		setBorders(false);
		setBodyBorder(false);
		setScrollMode(Style.Scroll.AUTO);

		this._customer = customer;

		_ownerPanel = new AccountOwnerPanel(_customer, AppGlobal
				.getAppConstants().accountOwner()) {

			@Override
			protected void submitCallback(AccountOwner owner) {
				saveCustomerSettings();
			}
		};

		add(_ownerPanel);

		FieldSet fs = null;

		// Admission, signature and domain widgets are built for every non-MSP edition, and under
		// MSP only for users whose role is not 0; otherwise they stay null and saving skips
		// straight to the password policy.
		if (!AppGlobal.getEdition().isMsp()
				|| AppGlobal.getCurrentUser().getRole() != 0) {
			_admissionPanel = new UserAdmissionPanel(AppGlobal.getAppConstants().userAdmission());
			add(_admissionPanel);

			fs = new FieldSet();
			_signatureArea = new TextArea();
			_signatureArea.setWidth(500);
			_signatureArea.setValue(AppGlobal.getPrefCustomer()
					.getPrefCustomerSettings().getEmailSignature());
			fs.add(_signatureArea);
			fs.setHeadingHtml(AppGlobal.getAppConstants().signature());
			add(fs);

			fs = new FieldSet();

			_domainsField = new TextField<String>();
			_domainsField.setWidth(500);

			fs.setHeadingHtml(AppGlobal.getAppConstants().domainMapping());
			_domainsField
					.setEmptyText("One or more domain names, separated by comma.");

			_domainsField.setValue(customer.getUnFormattedDomains());
			fs.add(_domainsField);

			UIUtils.attachHelp(_domainsField,
					"doc/helpdesk/admin/domain_mapping.html");

			// The domain fieldset is built in both cases but added to the form only under MSP; its
			// visibility follows whether any domain mapping is allowed at all.
			if (AppGlobal.getEdition().isMsp())
				add(fs);

			fs.setVisible(ClientState.getInstance().getMaxDomainMapping() > 0);
		}

		_passwordPolicyPanel = new PasswordPolicyPanel();
		add(_passwordPolicyPanel);

		// Also records the loaded level as the baseline that changed() compares against.
		_passwordPolicyPanel.setPasswordPolicy(customer.getPasswordPolicy());
	}

	/**
	 * Starts the save chain; the owner panel's submit ends in the overridden submitCallback above,
	 * which calls saveCustomerSettings.
	 */
	public void doSubmit() {
		_ownerPanel.doSubmit();
	}

	private void saveCustomerSettings() {

		// Preferences are written into the shared AppGlobal preference object before the save, so
		// they stay changed locally even if the call fails.
		if (_admissionPanel != null) {
			AppGlobal.getPrefCustomer().getPrefCustomerSettings()
					.setOpenRegister(_admissionPanel.getEnableOpenRegister());
			AppGlobal.getPrefCustomer().getPrefCustomerSettings()
					.setEmailSignature(getSignature());

			ServiceProvider.getInstance().getPrefService()
					.savePrefCustomer(AppGlobal.getPrefCustomer(),
							2,
							new AsyncCallback<PrefGlobal>() {

								public void onFailure(Throwable caught) {
									// A "Host_exists" failure is shown as the localized exists
									// message with _WHAT_ replaced by the host label; other
									// failures go to the generic handler.
									if ("Host_exists".equals(caught.getMessage()))
										AppGlobal
												.alert(AppGlobal
														.getAppConstants()
														.whatExists()
														.replace(
																"_WHAT_",
																AppGlobal
																		.getAppConstants()
																		.host()));
									else
										AppGlobal
												.handleRequestException(caught);
								}

								public void onSuccess(PrefGlobal result) {
									// A null result counts as a failure and stops the chain.
									if (result == null) {
										AppGlobal.alert(AppGlobal
												.getAppConstants()
												.applyPreferencesFailed());
									}

									else {
										updateCustomerSettings();
									}

								}
							});
		} else {
			updatePasswordPolicy();
		}

	}

	private void updateCustomerSettings() {
		final int wbListType = _admissionPanel.getWBListType();
		// A value of -1 from the admission panel stops here without saving, so the password policy
		// step and submitCallback are not reached.
		if (wbListType == -1) {
			return;
		}

		// Old values are kept so every failure path below can restore the customer object to its
		// state before the save.
		final int oWBListType = _customer.getWBListType();
		final String oHost = _customer.getDomains();

		_customer.setWBListType(wbListType);

		String hosts = getHosts();
		_customer.setUnFormattedDomains(hosts == null ? "" : hosts);

		// Checked against the parsed domain array: for example, a limit of 1 with two entries
		// restores the old values and alerts without calling the server.
		if (_customer.getDomainArray().length > ClientState.getInstance()
				.getMaxDomainMapping()) {
			_customer.setWBListType(oWBListType);
			_customer.setDomains(oHost);
			AppGlobal
					.alert("Only one domain mapping is allowed under Professional Edition. ");
			return;
		}

		ServiceProvider.getInstance().getMainService()
				.updateCustomerSettings(_customer, new AsyncCallback<String>() {

					public void onFailure(Throwable caught) {

						_customer.setWBListType(oWBListType);
						_customer.setDomains(oHost);

						AppGlobal.handleRequestException(caught);

					}

					public void onSuccess(String result) {

						// Only the exact string "succeed" continues to the password policy; any
						// other reply rolls back the list type and domains.
						if ("succeed".equals(result)) {
							updatePasswordPolicy();
						}

						else {
							_customer.setWBListType(oWBListType);
							_customer.setDomains(oHost);
							AppGlobal.alert("Failed to update customer settings");
						}

					}
				});
	}

	/**
	 * Sends the change only when the selected level differs from the baseline; after a change,
	 * submitCallback runs only once the server accepts it, and with no change it runs at once.
	 */
	public void updatePasswordPolicy() {

		if (_passwordPolicyPanel.changed()) {
			final short oldLevel = _passwordPolicyPanel.getOldPasswordPolicy();
			final short newLevel = _passwordPolicyPanel.getPasswordPolicy();

			ServiceProvider.getInstance().getMainService()
					.updatePasswordPolicy(oldLevel, newLevel,
							new AsyncCallback<Void>() {

								public void onFailure(Throwable caught) {
									AppGlobal.handleRequestException(caught);
								}

								public void onSuccess(Void result) {
									_customer
											.setPasswordPolicy(_passwordPolicyPanel
													.getPasswordPolicy());
									// Resetting the panel to the new level moves the baseline, so
									// changed() is false until the user picks again.
									_passwordPolicyPanel.setPasswordPolicy(newLevel);

									submitCallback();
								}
							});
		} else {
			submitCallback();
		}
	}

	/**
	 * Hook run once the whole chain succeeds; empty here for subclasses to override.
	 */
	protected void submitCallback() {

	}

	/**
	 * Depends on the signature area, which exists only when the admission branch ran in the
	 * constructor.
	 */
	public String getSignature() {
		return _signatureArea.getValue();
	}

	public String getHosts() {
		return _domainsField.getValue();
	}

	/**
	 * Radio group for a three-level policy; each radio carries its level (0, 1, 2) as data under
	 * the key "v", which getPasswordPolicy reads back.
	 */
	public static class PasswordPolicyPanel extends FieldSet {

		private short oldValue;

		private RadioGroup group;

		private Radio low, medium, high;

		public PasswordPolicyPanel() {

			setHeadingHtml(AppGlobal.getAppConstants().passwordPolicy());

			FormLayout fl = new FormLayout();
			setLayout(fl);

			group = new RadioGroup();
			group.setHideLabel(true);

			low = new Radio();
			low.setBoxLabel(AppGlobal.getAppConstants().priorityLow());
			low.setToolTip(AppGlobal.getAppConstants().lowPasswordMsg());
			low.setData("v", (short) 0);

			medium = new Radio();
			medium.setBoxLabel(AppGlobal.getAppConstants().medium());
			medium.setToolTip(AppGlobal.getAppConstants().mediumPasswordMsg());
			medium.setData("v", (short) 1);

			high = new Radio();
			high.setBoxLabel(AppGlobal.getAppConstants().priorityHigh());
			high.setToolTip(AppGlobal.getAppConstants().highPasswordMsg());
			high.setData("v", (short) 2);

			group.add(low);
			group.add(medium);
			group.add(high);

			// Preselects low so a radio is selected from the start when getPasswordPolicy unboxes
			// the stored level.
			group.setValue(low);

			add(group);

			addText("<i>If raising password level, all users will have to reset passwords.</i>");
		}

		public short getPasswordPolicy() {

			Radio checked = group.getValue();
			Short val = checked.getData("v");

			return val.shortValue();
		}

		public short getOldPasswordPolicy() {
			return oldValue;
		}

		public void setPasswordPolicy(short passwordPolicy) {
			if (passwordPolicy == 2)
				group.setValue(high);
			else if (passwordPolicy == 1) {
				group.setValue(medium);
			} else {
				group.setValue(low);
			}

			// The baseline keeps the raw argument: an input of 5 selects low, yet changed() is
			// then true, since 0 != 5.
			oldValue = passwordPolicy;
		}

		public boolean changed() {
			return getPasswordPolicy() != oldValue;
		}

	}

}
