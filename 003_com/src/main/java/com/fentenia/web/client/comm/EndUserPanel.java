/*
 * Builds the user form for end users on top of UserPanelBase, adding an organization picker, email
 * entry and a validation checkbox. The picker is a dual list whose left side holds the available
 * organizations; OrganizationsCallback fills it asynchronously after getOrganizations is
 * requested. getUser adds the role and the chosen organizations to the user built by the base
 * class. For an existing user edited by an end user, no picker is shown and the stored
 * organizations are kept.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.form.DualListField;
import com.fentenia.data.Organization;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class EndUserPanel extends UserPanelBase {
	
	private DualListField _organizationField;	
	
	public EndUserPanel(User user) {
		super(user);
		// A new user always gets the picker and a single email field. An existing user gets an
		// email grid, and gets the picker only when the current user is not an end user.
		if (user == null) {
			addOrganizationField();
			createEmailField();
		} else {
			if (!AppGlobal.getCurrentUser().isEndUser()) {
				addOrganizationField();
			}
			createEmailGrid();
		}
		createValidateCheckBox();
		initData();
	}
	
	private void addOrganizationField() {		
		// Separate stores back the left (available) and right (assigned) lists; both display each
		// entry's "name" property.
		_organizationField = new DualListField();
		_organizationField.setFieldLabel(AppGlobal.getAppConstants().labelOrganization());
		_organizationField.getFromList().setDisplayField("name");		//$NON-NLS-1$
		ListStore store = new ListStore();
		_organizationField.getFromList().setStore(store);
		_organizationField.getToList().setDisplayField("name");		//$NON-NLS-1$
		ListStore store2 = new ListStore();
		_organizationField.getToList().setStore(store2);
		_organizationField.setHeight(90);
		add(_organizationField, _formData);
		
		// The left store is cleared before the request, and OrganizationsCallback adds the entries
		// when the reply arrives.
		loadOrganizations();
	}

	private void loadOrganizations() {	
		_organizationField.getFromList().getStore().removeAll();
		ServiceProvider.getInstance().getMainService().getOrganizations(new OrganizationsCallback(this));
	}

	@Override
	public User getUser() {
		// The role defaults to 3 and is replaced by the role combo's value when that combo exists.
		User user = super.getUser();
		if (user != null) {
			user.setRole(3);
		}
		if (_roleComboBox != null) {
			user.setRole(_roleComboBox.getSimpleValue().intValue());
		}
		if (_organizationField != null) {
			// Each right-side entry is a SimpleComboStore whose value is the Organization, so the
			// assigned list is read back in display order.
			int count = _organizationField.getToList().getStore().getCount();
			List<Organization> organizations = new ArrayList<Organization>();
			for (int i = 0; i < count; i++) {
				organizations.add((Organization) ((SimpleComboStore) _organizationField.getToList().getStore().getAt(i)).getValue());
			}		
			user.setOrganizations(organizations);
		}
		// Without a picker, the edited user's existing organizations are copied over unchanged.
		if (_organizationField == null && _user != null) {
			user.setOrganizations(_user.getOrganizations());
		}
		

		return user;
	}
	
	/**
	 * Package-level access to the picker for OrganizationsCallback.
	 */
	static DualListField getOrganizationField(EndUserPanel endUserPanel) {
		return endUserPanel._organizationField;
	}
}
