/*
 * Fills EndUserPanel's organization dual list from the getOrganizations reply: organizations the
 * edited user lacks go on the left, and the user's current ones go on the right.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboStore;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Organization;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.data.ModelOrganization;

import java.util.ArrayList;

class OrganizationsCallback implements AsyncCallback<ArrayList<ModelOrganization>> {

	final EndUserPanel panel;

	OrganizationsCallback(EndUserPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onFailure(Throwable caught) {
		AppGlobal.handleRequestException(caught);
	}

	@Override
	public void onSuccess(ArrayList<ModelOrganization> result) {
		// With a null or empty result neither list is filled, not even with the user's current
		// organizations.
		if (result != null && result.size() > 0) {
			for (ModelOrganization modelOrganization : result) {
				// Organizations the user already belongs to are only listed on the right side.
				if (panel._user != null && panel._user.getOrganizations() != null && panel._user.getOrganizations().contains(modelOrganization.getOrganization())) {
					continue;
				}
				String organizationName = modelOrganization.getOrganization().getName();
				// Shared organizations get the txtPublic text appended in parentheses; for
				// example, "Sales" becomes "Sales(" + txtPublic + ")". The right-side list never
				// gets this suffix.
				if (modelOrganization.getOrganization().shared()) {
					organizationName += "(" + AppGlobal.getAppConstants().txtPublic() + ")";
				}
				// Each entry keeps its label, the Organization and the "name" key;
				// EndUserPanel.getUser reads the Organization back through getValue.
				EndUserPanel.getOrganizationField(panel).getFromList().getStore().add(new SimpleComboStore<Organization>(organizationName, modelOrganization.getOrganization(), "name"));
			}
			if (panel._user != null && panel._user.getOrganizations() != null) {
				for (Organization organization : panel._user.getOrganizations()) {
					EndUserPanel.getOrganizationField(panel).getToList().getStore().add(new SimpleComboStore<Organization>(organization.getName(), organization, "name"));
				}
			}
		}		
	}
}
